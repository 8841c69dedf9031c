/*
 * Shows the dish cart inside a drawer and runs the takeout checkout from it: the list of cart
 * rows, item count, total price, delivery fee and a submit button gated by a minimum order amount.
 * The host supplies the cart through setCartItemsView and builds its query and submit request
 * bodies with the two optionCart methods. It feeds query replies to refreshByOptionCartQuery and
 * showNoticAlert. Pressing submit opens a delivery time dialog, then an address and payment
 * dialog, then calls the host's OnSunmitCallback. The host sends the order with
 * mSubmitRequestListener, whose reply clears the shared cart and either opens the order screen or
 * starts Alipay. mPayType carries the chosen payment type from the confirm dialog to that reply.
 */
package com.taobao.ecoupon.view.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.ecoupon.activity.OrderActivity;
import com.taobao.ecoupon.adapter.CartItemAdapter;
import com.taobao.ecoupon.alipay.AlipayUtil;
import com.taobao.ecoupon.business.OptionCartInData;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.QueryStoreCartResult;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.dd.R;

import java.math.BigDecimal;

import org.json.JSONException;

import unnamed.CartSessionHolder;
import unnamed.ToastUtil;
import unnamed.ActivityLauncher;

public class DishCartFragment extends Fragment implements DrawerLayout.DrawerListener, View.OnClickListener, CartDeleteConfirmDialog.OnCartDeleteCallback {
	
	private View mProgress;
	private ListView mDishCartList;
	private TextView mTotalCount;
	private TextView mTotalPrice;
	private View mTakeoutAmountHint;
	private TextView mTakeoutAmount;
	/**
	 * Decimal string compared against the total in updateSummaryInfo; when empty, the submit
	 * button's text and enabled state are left as they are.
	 */
	private String mTakeoutMinimumAmount;
	private Button mSubmit;
	private DrawerLayout mCartDrawerLayout;
	private DiandianCart mDishCart;
	private DishItemActionsView.DishItemActionsCallback mOnDishItemActionsCallback;
	private OnSunmitCallback mOnSunmitCallback;
	private DeliveryTimeDialog mDialog;
	private String mShopName;
	private boolean mSupportCash = false ;
	/**
	 * Stays -1 until the address dialog confirms; the submit reply reads it to pick the cash path
	 * (1) or the Alipay path (anything else).
	 */
	private int mPayType = -1 ;
	public static interface OnSunmitCallback{
		void onSubmit(String ymd, String hm, String id, int payType);
	}
	
	/**
	 * Rectangle passed to requestChildRectangleOnScreen for the selected row; shared across calls
	 * and never changed here.
	 */
	private Rect visibleRect = new Rect();
	private AdapterView.OnItemSelectedListener mOnCartItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Scrolls at once, but only when the selected row's bottom lies below the list's
			// visible height, meaning the row is partly cut off.
			if (view !=null && view.getBottom() > parent.getHeight()){
				parent.requestChildRectangleOnScreen(view, visibleRect, true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	private View.OnFocusChangeListener mOnFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v != null && v == mDishCartList && hasFocus){
				int pos = mDishCartList.getLastVisiblePosition();
				// getChildAt indexes visible children, not adapter positions, so the position is
				// made relative: last visible 12 with first visible 9 gives child 3.
				int node = pos - mDishCartList.getFirstVisiblePosition();
				mOnCartItemSelectedListener.onItemSelected(mDishCartList, mDishCartList.getChildAt(node), pos, 0);
			}
		}
	};
	/**
	 * Needs setCartItemsView to have run, since the cart info comes from mDishCart.
	 */
	public OptionCartInData optionCartQueryInData(String storeId ){
		OptionCartInData inData = new OptionCartInData();
		inData.setStoreId(storeId);
		inData.setInfo(mDishCart.getCartInfo());
		inData.setNote("");
		inData.setPhone("18800000000");
		inData.setCustomerCount(1);
		inData.setTimestamp(String.valueOf(System.currentTimeMillis()));
		return inData;
	}
	/**
	 * The server's delivery price goes in as the takeout amount, while the total still comes from
	 * the local cart. On null data or a JSON error only a toast is shown, and mSupportCash keeps
	 * its old value.
	 */
	public void refreshByOptionCartQuery(Object data ){
		if( data != null ){
			try{
				QueryStoreCartResult storeDishResult = QueryStoreCartResult.createFromJson(new org.json.JSONObject(data.toString()));
				updateSummaryInfo(mDishCart.getTotalPrice(), storeDishResult.getDeliveryPrice());
				mSupportCash  = storeDishResult.isSupportCod() ;
			}catch(JSONException e){
				e.printStackTrace();
				Toast.makeText(getActivity(), "查询出错，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getActivity(), "查询出错，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}
	public OptionCartInData optionCartSubmitInData(String storeId , String ymd , String hm, String addressId , int payType){
		// Date and time are joined with one space, so ymd "A" and hm "B" become "A B".
		String time = ymd + " " +hm ;
		OptionCartInData inData = new OptionCartInData();
		inData.setStoreId(storeId);
		inData.setInfo(mDishCart.getCartInfo());
		inData.setCustomerCount(1);
		inData.setTimestamp(String.valueOf(System.currentTimeMillis()));
		inData.setAddressId(addressId);
		inData.setTime(time);
		inData.setPayType(payType); 

		return inData;
	}
	private IRemoteBusinessRequestListener mSubmitRequestListener = new IRemoteBusinessRequestListener() {
		
		@Override
		public void onError(BaseRemoteBusiness business, Object context, int requestType, ApiID id,
				ApiResult result) {
			DdtBaseActivity activity = (DdtBaseActivity) getActivity();
			if(getActivity() != null){
				// The activity's session error handling gets the first chance; the loading
				// indicator is dismissed and a message shown only when it declines.
				boolean isSidError = activity.handleSidError(business, id, result);
				if( !isSidError ){
					activity.dismissLoading();
					String errorMsg = null ;
					if(result != null){
						errorMsg = result.getErrDescription();
					}
					// A null result or empty description falls back to a generic submit error
					// message.
					if( TextUtils.isEmpty(errorMsg)){
						errorMsg = "订单提交出错!";
					}
					ToastUtil.show(errorMsg);
				}
			}
		}
		
		@Override
		public void onSuccess(BaseRemoteBusiness business, Object context, int requestType,
				Object result) {
			DdtBaseActivity activity = (DdtBaseActivity) getActivity();
			activity.dismissLoading();
			if( result == null ){
				ToastUtil.show("订单提交失败!");
			}else{
				// Parses the reply's string form with fastjson; a null parse result counts as a
				// failed submit.
				JSONObject obj = JSON.parseObject(String.valueOf(result));
				if( obj != null ){
					try{
						String oid = obj.getString("bizOrderId");
						String fee = obj.getString("totalFee");
						String streamId = obj.getString("alipayStreamId");
						// The shared cart is cleared once an order exists: a cash order needs its
						// order id, so without one the cart stays for the retry.
						if (mPayType != 1 || !TextUtils.isEmpty(oid)) {
							CartSessionHolder.setCart((DiandianCart)null);
						}
						if (mPayType == 1){ //货到付款
							if (TextUtils.isEmpty(oid)) {
								ToastUtil.show("订单异常，请重试！");
							} else {
								ToastUtil.show("下单成功!");
								showOrder(oid);
							}
						} else {
							// Alipay needs both the fee and the stream id; when either is missing
							// the order screen still opens with whatever order id came back.
							if(TextUtils.isEmpty(fee) || TextUtils.isEmpty(streamId)) {
								ToastUtil.show("订单异常！");
								showOrder(oid);
							}else{
								ToastUtil.show("下单成功!");
								payWaimai(mShopName, fee, streamId, oid);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						ToastUtil.show("订单提交失败!");
						TBS.Page.ctrlClicked(CT.Button, "外卖-提交失败");
					}
				}else{
					TBS.Page.ctrlClicked(CT.Button, "外卖-提交失败");
					ToastUtil.show("订单提交失败!");
				}
			}
		}
	};
	/**
	 * Handed to the host so it can attach this listener to the submit request it sends.
	 */
	public IRemoteBusinessRequestListener onSubmitRequestListener(){
		return mSubmitRequestListener;
	}
	public void setShopName(String name){
		mShopName = name ;
	}
	public void setTakeoutMinimumAmount(String amount){
		mTakeoutMinimumAmount = amount;
	}
	public void setOnSunmitCallback(OnSunmitCallback callback){
		mOnSunmitCallback = callback ;
	}
	public void showCartLoadingProgress(boolean loading){
		// Guards calls that arrive before onCreateView has found the view.
		if (mProgress!=null)
		mProgress.setVisibility(loading? View.VISIBLE: View.INVISIBLE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dishcart_container, container, false);
		mProgress = root.findViewById(R.id.progress_container);
		mDishCartList = (ListView)root.findViewById(R.id.dishcart_list);
		mTotalCount = (TextView) root.findViewById(R.id.dishcart_total_count);
		mTotalPrice = (TextView)root.findViewById(R.id.total_price);
		mTakeoutAmountHint = root.findViewById(R.id.takeout_amount_hint);
		mTakeoutAmount = (TextView)root.findViewById(R.id.takeout_amount);
		mSubmit = (Button)root.findViewById(R.id.confirm_buy);
		// The fragment itself handles the click and checks the view id in onClick.
		mSubmit.setOnClickListener(this);

		mDishCartList.setOnItemSelectedListener(mOnCartItemSelectedListener);
		mDishCartList.setOnFocusChangeListener(mOnFocusListener);
		// default status
		mTotalCount.setText("您的菜单已选择0份菜品");
		mTotalPrice.setText("0.0");
		mTakeoutAmountHint.setVisibility(View.INVISIBLE);
		mTakeoutAmount.setVisibility(View.INVISIBLE);

		return root;
	}

	/**
	 * Must run after onCreateView because it sets the adapter on mDishCartList; letting items take
	 * focus allows D-pad focus to reach the buttons inside each row.
	 */
	public void setCartItemsView(DiandianCart dishCart, DishItemActionsView.DishItemActionsCallback callback){
		mDishCart = dishCart;
		mOnDishItemActionsCallback = callback;
		CartItemAdapter itemAdapter = new CartItemAdapter(getActivity(), mDishCart);
		itemAdapter.setDishItemActionsCallback(mOnDishItemActionsCallback);
		mDishCartList.setAdapter(itemAdapter);
		mDishCartList.setItemsCanFocus(true);
	}
	public void setDrawerLayout(DrawerLayout drawerLayout){
		mCartDrawerLayout = drawerLayout;
	}
	/**
	 * Does nothing until a cart is bound and the view exists.
	 */
	public void updateSummaryInfo(String totalPrice, String takeoutAmount){
		if ( mDishCart == null || getView() ==  null)
			return ;
		mTotalCount.setText("您的菜单已选择" + mDishCart.getTotalCount() + "份菜品");
		mTotalPrice.setText(totalPrice);
		if (TextUtils.isEmpty(takeoutAmount) || new BigDecimal(takeoutAmount).equals(BigDecimal.ZERO) ){
			mTakeoutAmount.setVisibility(View.INVISIBLE);
			mTakeoutAmountHint.setVisibility(View.INVISIBLE);
		}
		else{
			mTakeoutAmountHint.setVisibility(View.VISIBLE);
			mTakeoutAmount.setVisibility(View.VISIBLE);
			// The amount is shown divided by 100, so "500" displays as ￥5.
			mTakeoutAmount.setText("￥" + new BigDecimal(takeoutAmount).divide(new BigDecimal("100")));
		}
		if (!TextUtils.isEmpty(mTakeoutMinimumAmount)){
			BigDecimal minPrice = new BigDecimal(mTakeoutMinimumAmount);
			BigDecimal totalPriceBigDecimal = new BigDecimal(totalPrice);
			// With a minimum of "20" and a total of "15.5", limit is 4.5, so the button shows the
			// shortfall and is disabled. A total of "20" gives 0, which enables the button.
			BigDecimal limit = minPrice.subtract(totalPriceBigDecimal);
			if (limit.compareTo(BigDecimal.ZERO) > 0){
				mSubmit.setText("还差￥" + ActivityLauncher.formatPrice(limit.toString()) + "起送");
				// A disabled button loses the focus to the menu, which closes the drawer; the list keeps it.
				if (mSubmit.isFocused()) mDishCartList.requestFocus();
				mSubmit.setEnabled(false);
			}
			else{
				mSubmit.setText(com.yunos.dd.R.string.good_point);
				mSubmit.setEnabled(true);
			}
		}
	}

	//dispatch leftRight key event to shopping cart item when drawer opened
	public boolean dispatchParentKeyEvent(KeyEvent event){
		// Only acts while the drawer holding this fragment's container is open and focus is not on
		// the submit button.
		if (mCartDrawerLayout != null && mCartDrawerLayout.isDrawerOpen(getActivity().findViewById(getId())) &&
				mSubmit != null && !mSubmit.isFocused()){ // no need to special handle if submit button focused
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				View selectItem = mDishCartList.getSelectedView();
				if (selectItem != null && mDishCartList.getAdapter() != null){
					// Left and right go to the adapter's key handling for the selected row;
					// returning true tells the caller the key was consumed.
					if (((CartItemAdapter)mDishCartList.getAdapter()).onKey(selectItem, event.getKeyCode(), event))
						return true;
				}
			}
		}
		return false;
	}
	public void notifyCartDataSetChanged(){
		CartItemAdapter cartItemAdapter = (CartItemAdapter)mDishCartList.getAdapter();
		if (cartItemAdapter!=null)
			cartItemAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// handle key always in mSubmit button during drawer opening; a disabled one cannot take it
		if (!mSubmit.requestFocus()) mDishCartList.requestFocus();
	}

	@Override
	public void onDrawerClosed(View drawerView) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_buy){
			TBS.Page.ctrlClicked(CT.Button, "购物车-提交");
			// The dialog is built once and reused; its listener always leads to confirmAddress.
			if(mDialog == null) {
				mDialog =   new DeliveryTimeDialog(getActivity(), getActivity().getApplication());
				mDialog.setOnOKClikListener(new DeliveryTimeDialog.OnOKClikListener(){
					@Override
					public void onDeliveryTimeChosen(String ymd , String hm) {
						confirmAddress(ymd , hm);
					}
				});
			}
			// Loads the delivery times for the cart's shop; the user's choice comes back through
			// onDeliveryTimeChosen.
			mDialog.getTimeAndshow(mDishCart.getShopId());
		}
	}
	private void confirmAddress(final String ymd , final String hm){
		Address address =  Address.getDeliveryAddress();
		// Without a saved delivery address the flow stops silently, and no dialog appears.
		if(address != null){
			final AdressAndPayConfirmDialog addressDialog = new AdressAndPayConfirmDialog(getActivity());
			addressDialog.setAddress(address);
			addressDialog.setSupportPayByCash(mSupportCash);
			addressDialog.setOnAddressAndPayConfirmClick(new AdressAndPayConfirmDialog.OnAddressAndPayConfirmClick(){
				@Override
				public void onAddressAndPayConfirm(Address address,int payType ){
					if( mOnSunmitCallback != null ){
						// Recorded before the host sends the order so that the reply listener can
						// branch on it.
						mPayType = payType;
						mOnSunmitCallback.onSubmit(ymd, hm, address.getId(),payType);
					}
				}
			});
			addressDialog.show();
		}
	}
	private void showOrder(String orderId){
		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtra("com.yunos.dd.OrderActivity.showfirstorder", true);
		intent.putExtra("_order_id", orderId);
		// Gives RESULT_OK with the order id and the flag extra to the calling activity, then
		// closes this one.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
	private void payWaimai(String title, String fee, String streamId, final String orderId) {
		final DdtBaseActivity activity = (DdtBaseActivity)getActivity() ;
		activity.showLoading();
		AlipayUtil.PayParam param = new AlipayUtil.PayParam(streamId, UserInfo.getSid());
		param.setSubject(title);
		param.setPrice(fee);
		// Payment success and failure both end in showOrder, so the activity finishes either way.
		AlipayUtil.pay(activity, param, new AlipayUtil.AlipayCallback(){

			@Override
			public void onSuccess(String info) {
				activity.dismissLoading();
				ToastUtil.show("支付成功");
				showOrder(orderId);
			}

			@Override
			public void onFailure(String code, String info) {
				activity.dismissLoading();
				ToastUtil.show("支付失败");
				showOrder(orderId);
			}

		});
	}
	@Override
	public void onDeleted() {
		notifyCartDataSetChanged();
	}
	
	/**
	 * Returns true when the user was told the cart changed, either because a required category is
	 * missing or because dishes are short or limited. A JSON error returns false and leaves the
	 * local cart unsynced.
	 */
	public boolean showNoticAlert(Object result){
		boolean changed = false;
		if( result != null ){
			try{
				QueryStoreCartResult storeDishResult = QueryStoreCartResult.createFromJson(new org.json.JSONObject(result.toString()));
				//update local cart
				mDishCart.syncWithCart(storeDishResult.getCartViewList());
				String topTip = storeDishResult.getRequireCatName();
				String itemsTip = mDishCart.getExpriodDishString();
				if( TextUtils.isEmpty(topTip)){
					changed = showDishExpiredAlert(itemsTip);
					if (changed)
						notifyCartDataSetChanged();
				} else {
					ToastUtil.show("您还没有点 " + topTip + " 里的菜哦～");
					notifyCartDataSetChanged();
					changed = true;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return changed;
	}
	/**
	 * Returns false and shows nothing when there are no expired dishes to report.
	 */
	private boolean showDishExpiredAlert(String strDish){
		if(TextUtils.isEmpty(strDish)){
			return false;
		}
		ToastUtil.show("以下菜品库存不足或限购：\n" + strDish);
		return true;
	}
}
