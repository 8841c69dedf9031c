/*
 * Lists the entries of a DiandianCart, one row per dish, each showing the name, quantity controls
 * and a line total of unit price times count. preparedView builds or reuses a row and stores its
 * view holder in the tag, which bindData then reads to fill it. Quantity changes in a row's
 * DishItemActionsView go through one master callback that forwards to the externally set callback.
 * The adapter is also each row's key listener, so D-pad left and right on a focused row press that
 * row's minus or plus button.
 */
package com.taobao.ecoupon.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.dd.R;
import com.taobao.ecoupon.cart.BaseCart;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.CartDishItem;
import com.taobao.ecoupon.model.DishItem;
import com.taobao.ecoupon.view.cart.DishItemActionsView;

import java.math.BigDecimal;

import unnamed.ActivityLauncher;

public class CartItemAdapter extends MenuBaseAdapter<BaseCart.CartElement> implements View.OnKeyListener {
    private LayoutInflater mInflater;
    private DiandianCart mDishCart;
    private DishItemActionsView.DishItemActionsCallback mDishItemActionsCallback;

    public CartItemAdapter(Context context, DiandianCart dishCart) {
        // A null cart gives the base adapter a null list, and mDishCart stays null.
        super(context, dishCart != null ? dishCart.getCartDishList() : null);
        init(context);
        this.mDishCart = dishCart;
    }
    public CartItemAdapter(Context context) {
        super(context);
        init(context);
    }

    /**
     * Wraps the optional outer callback: onPreAction answers false when none is set, and
     * onPostAction forwards and then gives focus back to the view that was acted on.
     */
    private DishItemActionsView.DishItemActionsCallback mDishItemActionsMasterCallback=new DishItemActionsView.DishItemActionsCallback() {
		@Override
		public boolean onPreAction(View targetView, int action,DishItem item,int count) {
			return mDishItemActionsCallback != null ? mDishItemActionsCallback.onPreAction(targetView, action,item, count) :false;
		}
		@Override
		public void onPostAction(View targetView, int action, DishItem item,int count) {
			if (mDishItemActionsCallback !=null) {
				mDishItemActionsCallback.onPostAction(targetView, action, item, count);
			}
			if (targetView != null ) {
				targetView.requestFocus();
			}
		}
	};
    
    public void setDishItemActionsCallback(DishItemActionsView.DishItemActionsCallback dishItemActionsCallback) {
        this.mDishItemActionsCallback = dishItemActionsCallback;
    }
    
    /**
     * A null cart is stored, but the previous list stays in the base adapter, so later binds pass
     * a null cart to the actions view.
     */
    public void setData(DiandianCart dishCart) {
    	this.mDishCart = dishCart;
    	if(dishCart != null) {
    		setData(dishCart.getCartDishList());
    	}
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected void bindData(int position, View contentView, BaseCart.CartElement item,
            ViewGroup parent) {
        CartItemViewHolder viewHolder = (CartItemViewHolder)contentView.getTag();
        CartDishItem cartItem = (CartDishItem)item;
        viewHolder.nameView.setText(cartItem.getName());

        viewHolder.actionsView.bindData(mDishCart,cartItem);

        // The price becomes a BigDecimal and is multiplied by the count, which goes through
        // String.valueOf first, so the sum is decimal-exact: price 12.5 with count 3 gives 37.5,
        // which formatPrice formats before the yuan sign is prefixed.
        String priceStr = ActivityLauncher.formatPrice(new BigDecimal(cartItem.getPrice()).multiply(new BigDecimal(String.valueOf(cartItem.getCount()))).toString());
        priceStr = "￥"+priceStr;
        viewHolder.priceView.setText(priceStr);
    }

    @Override
    protected View preparedView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.diandian_cart_activity_cart_item, null);
            CartItemViewHolder viewHolder = new CartItemViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.diandian_cart_activity_item_name);
            viewHolder.priceView = (TextView)convertView.findViewById(R.id.diandian_cart_activity_item_price);
            viewHolder.actionsView = (DishItemActionsView)convertView.findViewById(R.id.diandian_cart_activity_dishItemActionsView);
            viewHolder.actionsView.setActionsCallback(mDishItemActionsMasterCallback);
            convertView.setTag(viewHolder);
        }
        // Set on every call, recycled rows included, so each row returned sends its keys to onKey.
        convertView.setOnKeyListener(this);
        return convertView;
    }

    static class CartItemViewHolder{
        DishItemActionsView actionsView;
        TextView priceView;
        TextView nameView;
    }

    /**
     * Left and right are looked up inside the row as item_minus and item_plus; other keys, or a
     * row without those buttons, leave the event unconsumed. Both down and up are consumed: down
     * clicks and shows the pressed state, and up clears it. Each repeated down event while a key
     * is held clicks again.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        View target=null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                target=v.findViewById(R.id.item_minus);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                target=v.findViewById(R.id.item_plus);
                break;
            default:
                break;
        }

        boolean ret=false;
        if(target!=null){
            ret=true;
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                target.performClick();
                target.setPressed(true);
            }

            if(event.getAction()==KeyEvent.ACTION_UP){
                target.setPressed(false);
            }
        }

        return ret;
    }

}
