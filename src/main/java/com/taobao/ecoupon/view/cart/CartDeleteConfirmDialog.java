/*
 * Asks the user to confirm deleting one dish from a cart. showDeleteConfirm fills in the dish
 * name, binds the delete button to that cart and item, and shows the dialog. Pressing delete
 * removes the item by its cart id, calls the optional callback and dismisses the dialog.
 */
package com.taobao.ecoupon.view.cart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yunos.dd.R;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.DishItem;

public class CartDeleteConfirmDialog extends Dialog {

	private TextView mDishName;
	private Button mDelete;
	private OnCartDeleteCallback mOnCartDeleteCallback;

	public void setOnCartDeleteCallback(OnCartDeleteCallback cb){
		mOnCartDeleteCallback = cb;
	}

	public CartDeleteConfirmDialog(Context context) {
		super(context, 2131427470);
		View v = View.inflate(context, 2130903079, null);
		setContentView(v, new ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(2131230808),
				getContext().getResources().getDimensionPixelSize(2131230809)));
		
		mDishName = (TextView) v.findViewById(R.id.dish_name);
		mDelete = (Button) v.findViewById(R.id.cart_delete_dialog_delete);
	}
	
	public void showDeleteConfirm(final DiandianCart cart, final DishItem item){
		mDishName.setText("是否删除菜品："+ item.getName());
		// The listener is replaced on every call, so the button acts on the cart and item from the
		// latest showDeleteConfirm.
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cart.removeDishByCartId(item.getCartId());
				// The callback runs after the removal, so it sees the cart without the item.
				if(mOnCartDeleteCallback != null)
					mOnCartDeleteCallback.onDeleted();
				dismiss();
			}
		});
		show();
	}

	public interface OnCartDeleteCallback{
		public void onDeleted();
	}

}
