/*
 * Draws minus and plus buttons with a count for one dish in a cart, and changes the cart when they
 * are clicked. bindData sets the cart and dish and refreshes the display. On each click the
 * optional callback's onPreAction may handle the action itself; if it does not, the view adds or
 * removes one unit, redraws and reports the new count through onPostAction.
 */
package com.taobao.ecoupon.view.cart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.ecoupon.cart.BaseCart;
import com.taobao.ecoupon.model.CartDishItem;
import com.taobao.ecoupon.model.DishItem;
import com.yunos.dd.R;

public class DishItemActionsView extends LinearLayout implements View.OnClickListener{
	public interface DishItemActionsCallback{
		/**
		 * Returning true means the action is handled: the view only redraws and skips its own cart
		 * change and onPostAction.
		 */
		boolean onPreAction(View v, int resId, DishItem dishItem, int count);
		void onPostAction(View v, int resId, DishItem dishItem, int count);
	}
	private Button mDecButton ;
	private Button mIncButton;
	private TextView mItemCount;

	private Button mRefreshButton;
	private BaseCart mDishCart;
	private DishItem mData;
	private DishItemActionsCallback mCallback;


	private int mLastAction;

	private int mCustomIncreaseButtonResource = -1;
	public DishItemActionsView(Context context) {
		super(context);
		init();
	}

	public DishItemActionsView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	private void init(){
		// Child buttons get focus first; the layout takes it only when no child wants it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.dishlist_actions, this, true);
		mDecButton = (Button) findViewById(R.id.item_minus);
		mIncButton = (Button)findViewById(R.id.item_plus);
		mItemCount = (TextView)findViewById(R.id.item_count);

		mDecButton.setOnClickListener(this);
		mIncButton.setOnClickListener(this);
	}

	public void bindData(BaseCart dishCart, DishItem dishItem){
		mData = dishItem;
		mDishCart = dishCart;
		onDataChanged();
	}
	public void setActionsCallback(DishItemActionsCallback callback){
		mCallback = callback;
	}
	public void showRefresh(boolean value){
	}
	public void setDefaultIncreaseResources(int resId){
		mCustomIncreaseButtonResource = resId;
	}
	private void onDataChanged(){
		if (mDishCart == null || mData == null)
			return;
		int count = mDishCart.getDishCountByCartId(mData.getCartId());
		// At zero the minus button and the count are removed from layout, leaving only plus.
		if (count > 0){
			mDecButton.setVisibility(View.VISIBLE);
			mItemCount.setVisibility(View.VISIBLE);
			mItemCount.setText(String.valueOf(count));
		}
		else{
			mDecButton.setVisibility(View.GONE);
			mItemCount.setVisibility(View.GONE);
		}

	}
	@Override
	public void onClick(View v) {
		if (mDishCart == null || mData == null)
			return;

		mLastAction = v.getId();
		// Count taken before any change, for onPreAction.
		final int count = mDishCart.getDishCountByCartId(mData.getCartId());
		if (mCallback != null){
			boolean actionComplete = mCallback.onPreAction(v, v.getId(), mData, count);
			if (actionComplete){
				onDataChanged();
				return;
			}
		}
		switch(v.getId()){
			case R.id.item_minus:
				 // Removes exactly one unit of this dish by its cart id.
				 mDishCart.removeDishByCartId(mData.getCartId() , 1); 
				break;
			case R.id.item_plus:
				mDishCart.addDish(CartDishItem.createFromDishItem(mData, 1));
			break;
		}
		onDataChanged();

		// Read again after the change so onPostAction sees the updated count.
		int newCount = mDishCart.getDishCountByCartId(mData.getCartId());
		if (mCallback != null){
			mCallback.onPostAction(v, v.getId(), mData, newCount);
		}
	}
	public DishItem getData(){
		return mData;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

}
