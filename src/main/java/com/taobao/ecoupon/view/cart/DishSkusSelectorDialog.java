/*
 * Shows one dish's SKUs in a list dialog and lets a remote or keypad pick a quantity for one of
 * them. show(dish) fills a private inner cart with one clone of the dish per SKU, and each row's
 * DishItemActionsView is bound to that inner cart, so quantities change there first.
 * dispatchKeyEvent maps left and right to the selected row's minus and plus buttons. Center copies
 * the selected SKU and its inner-cart count into the master cart, tells the registered callback,
 * then dismisses and empties the inner cart. Back also empties the inner cart, so every opening
 * starts from a fresh inner cart.
 */
package com.taobao.ecoupon.view.cart;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.ecoupon.adapter.MenuBaseAdapter;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.CartDishItem;
import com.taobao.ecoupon.model.DishItem;
import com.taobao.ecoupon.model.DishItem.DishSku;
import com.taobao.ecoupon.view.cart.DishItemActionsView.DishItemActionsCallback;
import com.yunos.dd.R;

public class DishSkusSelectorDialog extends Dialog implements
		DishItemActionsCallback {
	private TextView mTitle;
	private ListView mSkuList;
	private SkuAdapter mAdapter;
	private DishItem mDishItem;
	/**
	 * Scratch cart for this dialog only; it is filled in show(DishItem) and cleared on center or
	 * back, so it must not be shared with other views.
	 */
	private DiandianCart mSkuInnerCart;
	/**
	 * Receives the chosen SKU on center; it stays null until setCart is called, and then nothing
	 * is added.
	 */
	private DiandianCart mMasterCart;

	class SkuAdapter extends MenuBaseAdapter<DishSku> {
		public SkuAdapter(Context context) {
			super(context);
		}

		@Override
		protected View preparedView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the list with attachToRoot false, so the list's layout params
				// apply but the list adds the row itself.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_dishsku_item, mSkuList, false);
				SkuHolder holder = new SkuHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.menu_item_name);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.menu_item_price);
				holder.actionsView = (DishItemActionsView) convertView
						.findViewById(R.id.cart_item_actions);

				convertView.setTag(holder);
			}

			return convertView;
		}

		@Override
		protected void bindData(int position, View contentView, DishSku data,
				ViewGroup parent) {
			bindSkuView(position, contentView, data, parent);
		}

		protected void bindSkuView(int position, View contentView, DishSku item,
				ViewGroup parent) {
			SkuHolder holder = (SkuHolder) contentView.getTag();

			holder.nameView.setText(item.getSkuName());
			// The price is shown as the yuan sign joined to the raw SKU price value, with no extra
			// formatting.
			holder.priceView.setText("￥" + item.getSkuPrice());

			// Each row reports its plus and minus actions back to this dialog, so onPreAction here
			// governs every row.
			holder.actionsView.setActionsCallback(DishSkusSelectorDialog.this);
			// The row is bound to a fresh per-SKU clone of the current dish and to the inner cart,
			// so its displayed count comes from the inner cart rather than the master cart.
			holder.actionsView.bindData(mSkuInnerCart,
					DishItem.cloneItemForSku(DishSkusSelectorDialog.this.mDishItem,
							item));
		}
	}

	static class SkuHolder {
		TextView nameView;
		TextView priceView;
		DishItemActionsView actionsView;
	}

	public DishSkusSelectorDialog(Context context) {
		// The combo_dialog style supplies the dialog theme, and the content size comes from two
		// dimension resources instead of wrap_content.
		super(context, R.style.combo_dialog);

		View content = View.inflate(context, R.layout.inc_dishsku_list, null);
		setContentView(content, new ViewGroup.LayoutParams(getContext().getResources()
				.getDimensionPixelSize(R.dimen.my_sku_dialog_width), getContext()
				.getResources().getDimensionPixelSize(R.dimen.my_sku_dialog_height)));

		mTitle = (TextView) content.findViewById(R.id.dishsku_dialog_title);
		mSkuList = (ListView) content.findViewById(R.id.dishsku_list);
		
		mAdapter = new SkuAdapter(context);
		mSkuList.setAdapter(mAdapter);
		
		mSkuInnerCart = new DiandianCart();
		
	}

	public void setCart(DiandianCart cart) {
		this.mMasterCart = cart;
	}

	public void setDishItemActionsCallback(DishItemActionsCallback callback) {
		this.mActionCallback = callback;
	}

	public void show(DishItem dish) {
		mTitle.setText(dish.getName());
		mDishItem = dish;
		
		// Seeds the inner cart with one clone per SKU before the adapter binds, so each row finds
		// its entry there.
		for (int i = 0; i < dish.getSkuList().size(); i++) {
			mSkuInnerCart.addDish(DishItem.cloneItemForSku(dish, dish.getSkuList().get(i)));
		}

		// The SKU list is handed to the adapter as is, and the dialog opens only after the data is
		// set.
		mAdapter.setData(dish.getSkuList());
		mAdapter.notifyDataSetChanged();
		
		show();
	}

	/**
	 * Set through setDishItemActionsCallback; when it is null, center neither adds to the master
	 * cart nor notifies, and only dismisses.
	 */
	private DishItemActionsCallback mActionCallback;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (!isShowing()) {
			ret = super.dispatchKeyEvent(event);
		} else {
			// Key handling reads the row that the list has selected, so the list needs a selected
			// row while the dialog is showing.
			View selection = mSkuList.getSelectedView();

			DishItemActionsView actions = ((DishItemActionsView) selection
					.findViewById(R.id.cart_item_actions));
			View target = null;
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					target = selection.findViewById(R.id.item_minus);
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					target = selection.findViewById(R.id.item_plus);
				}

				// When a button is found, both the press and the release are consumed here and
				// never reach Dialog. The click fires once on ACTION_DOWN, and the pressed look
				// lasts until ACTION_UP.
				if (target != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						target.performClick();
						target.setPressed(true);
					}

					if (event.getAction() == KeyEvent.ACTION_UP) {
						target.setPressed(false);
					}
					return ret;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mActionCallback != null) {
						DishItem item = actions.getData();
						// The quantity sent on comes from the inner cart, looked up by the clone's
						// cart id, not from the row view.
						int count = mSkuInnerCart.getDishCountByCartId(item.getCartId());
						if (mMasterCart != null) {
							mMasterCart.addDish(CartDishItem.createFromDishItem(item, count));
						}
						
						// The action is always reported as item_plus with a null view, whatever
						// the quantity.
						mActionCallback.onPostAction(null,
								R.id.item_plus, item, count);
					}
					// Dismissing comes before clearing, and both happen whether or not a callback
					// is set.
					dismiss();
					mSkuInnerCart.clear();
					return ret;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Clears only on ACTION_DOWN, then falls through, so Dialog still gets the key
					// and handles back as usual.
					mSkuInnerCart.clear();
				}
			}
			// Every other key, and the ACTION_UP of center or back, takes the default Dialog path.
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public boolean onPreAction(View view, int action, DishItem data, int count) {
		if (count == 1) {
			if (action == R.id.item_minus) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onPostAction(View view, int action, DishItem data, int count) {
	}
}
