/*
 * Shows one takeout order's detail in a dialog and lets the user pay for it or cancel it. setOrder
 * starts a TvBusiness request, and its reply comes back to onSuccess or onError. onSuccess fills
 * the views through initView, or reacts to a close or confirm reply. The pay and cancel paths end
 * by calling setOrder again, so the dialog shows the state the server now holds. mBusiness is
 * shared by all of these: setOrder replaces it and dismiss destroys it and sets it to null.
 * mNotify is told through newIncoming after a successful cancel or a successful payment.
 */
package com.taobao.ecoupon.view.order;

import android.app.Dialog;
import android.os.Bundle;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.util.SafeHandler;
import android.taobao.util.StringUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.ecoupon.alipay.AlipayUtil;
import com.taobao.ecoupon.business.OrderDetailOutData;
import com.taobao.ecoupon.business.TbConfirmOrderOutData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.AlipayActivity;
import com.taobao.tao.login.Login;
import com.taobao.tao.util.Constants;
import com.yunos.dd.R;

import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.DeliveryTimeFormatter;
import unnamed.ToastUtil;

public class OrderDetailDialog extends Dialog implements IRemoteBusinessRequestListener {
	DdtBaseActivity mActivity;
	
	/**
	 * Optional listener; newIncoming is called after the order changes through a cancel or a
	 * payment.
	 */
	INotify mNotify;
	/**
	 * The order last passed to setOrder, reused to reload the same order after a cancel or a
	 * secure payment.
	 */
	String mOrderId;
	Address mAddress;
	
	TextView username;
	TextView userMobile;
	TextView userAddress;
	TextView deliveryTime;
	
	TextView shopName;
	TextView shopPhone;
	TextView money;
	ListView dishList;
	View contentWrap;
	
	Button orderBtn;
	TextView orderTime;
	
	View orderLoading;
	
	/**
	 * The current request object, replaced on each setOrder and null once dismiss has run.
	 */
	TvBusiness mBusiness;
	
	public OrderDetailDialog(DdtBaseActivity activity,INotify notify) {
		super(activity, 2131427470);
		mActivity = activity;
		mNotify = notify;

		// The window size comes from two dimension resources rather than from the layout itself.
		View myView = View.inflate(activity, 2130903093, null);
		setContentView(myView, new ViewGroup.LayoutParams(getContext().getResources()
				.getDimensionPixelSize(2131230800),
				getContext().getResources().getDimensionPixelSize(
						2131230801)));

		username = (TextView) this.findViewById(R.id.username);
		userMobile = (TextView) this.findViewById(R.id.user_mobile);
		userAddress = (TextView) this.findViewById(R.id.user_address);
		deliveryTime = (TextView) this.findViewById(R.id.deliv_time);
		
		shopName = (TextView) this.findViewById(R.id.shop_name);
		shopPhone = (TextView) this.findViewById(R.id.map_phone_number);
		money = (TextView) this.findViewById(R.id.order_money);
		dishList = (ListView) this.findViewById(R.id.dish_list);
		
		orderBtn = (Button) this.findViewById(R.id.order_open_text);
		orderTime = (TextView) this.findViewById(R.id.order_time);
		
		contentWrap = this.findViewById(R.id.content_wrap);
		orderLoading = this.findViewById(R.id.order_loading);
	}

	/**
	 * Shows the loading view and fetches the order again with a new TvBusiness each time; the
	 * earlier business object is destroyed first, so none of its replies arrive.
	 */
	public void setOrder(String orderId) {
		mOrderId = orderId;
		orderLoading.setVisibility(View.VISIBLE);
		contentWrap.setVisibility(View.GONE);
		if (mBusiness != null) {
			mBusiness.destroy();
		}
		mBusiness = new TvBusiness();
		mBusiness.setRemoteBusinessRequestListener(this);
		
		// The detail reply is handled by onSuccess under T_MY_TAKEOUT_ORDER_DETAIL, which passes
		// it to initView.
		mBusiness.getMyTakeoutOrderDetail(orderId);
	}
	
	@Override
	public void dismiss() {
		// The listener is cleared before destroy so that a late reply cannot update a closed
		// dialog. mBusiness is dereferenced here, so setOrder must have run before the dialog is
		// dismissed.
		mBusiness.setRemoteBusinessRequestListener(null);
		mBusiness.destroy();
		mBusiness = null;
		
		orderLoading.setVisibility(View.GONE);
        super.dismiss();
    }

	@Override
	public void onError(BaseRemoteBusiness business,
			Object context, int requestType, ApiID apiId,
			ApiResult apiResult) {
		mActivity.dismissLoading();
		// If handleSidError returns true, the dialog stays open; otherwise the error text is shown
		// and the dialog closes.
		if (!mActivity.handleSidError(apiResult)) {
			ToastUtil.showToast(apiResult.getErrDescription());
			dismiss();
		}
	}

	@Override
	public void onSuccess(BaseRemoteBusiness business,
			Object context, int requestType, Object data) {
		mActivity.dismissLoading();
		
		switch (requestType) {
		case TvBusiness.T_MY_TAKEOUT_ORDER_DETAIL:
			
			final OrderDetailOutData info = (OrderDetailOutData)data;
			initView(info);
			
			break;
		case TvBusiness.T_TAKEOUT_ORDER_CLOSE:
			ToastUtil.showToast("取消订单成功!");
			
			// dismiss sets mBusiness to null, so a close reply that arrives after the dialog was
			// closed does not start a reload.
			if(mBusiness != null){
				setOrder(mOrderId);
			}
			
			if(mNotify != null){
				mNotify.newIncoming();
			}
			break;
		case TvBusiness.T_DO_CONFIRM_GOOD_ORDER:
			TbConfirmOrderOutData out = (TbConfirmOrderOutData) data;
			if (out != null) {
				String alipayUrl = out.getAlipayUrl();
				boolean canPay = Boolean.parseBoolean(out.getCanPay());
				// Payment goes ahead only when canPay parses as true and a payment URL exists;
				// otherwise the server's reason is shown.
				if (!canPay || StringUtils.isEmpty(alipayUrl)) {
					Constants.showToast(out.getReason());
					return;
				}
				goToAliPay(alipayUrl, 1, generateOrderIds(out.getOrderIds()), generateOrderIds(out.getOrderOutIds()), out.isSecurityPay(), out.getPrice());
			}
			break;
		}
	}
	
	private void initView(final OrderDetailOutData info){
		// On a null reply nothing changes, so the loading view stays visible.
		if(info == null){
			return;
		}
		
		orderLoading.setVisibility(View.GONE);
		contentWrap.setVisibility(View.VISIBLE);
		
		orderBtn.requestFocus();
		
		username.setText(info.getWho());
		userMobile.setText(info.getTell());
		userAddress.setText(info.getAddr());
		
		// When the start and end are equal, one delivery time is shown; otherwise a start~end
		// range is shown.
		if(info.getDelivB() == info.getDelivE()){
			deliveryTime.setText("配送时间："+DeliveryTimeFormatter.formatTime(info.getDelivB()));
		}else{
			deliveryTime.setText("配送时间："+DeliveryTimeFormatter.formatRangeStart(info.getDelivB())+"~"+DeliveryTimeFormatter.formatRangeEnd(info.getDelivE()));
		}
		
		shopName.setText(info.getShop());
		shopPhone.setText(info.getPhone());
		money.setText("￥"+info.getTotal());
		dishList.setAdapter(new OrderDishAdapter(info.getMenuList(), info.getCarriage()));
		
		// orderTime is hidden first so that each status branch decides for itself whether to show
		// it.
		orderTime.setVisibility(View.GONE);
		switch(info.getStatus()){
		case OrderAdapter.TAKEOUT_STATUS_WAITBUYER:
			orderBtn.setText("去付款");
			orderBtn.setVisibility(View.VISIBLE);
			orderTime.setVisibility(View.GONE);
			
			orderBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					TBS.Page.ctrlClicked(CT.Button, "订单-付款");
					payWaimai(info);
				}
			});
			break;
		case OrderAdapter.TAKEOUT_STATUS_WAITSELL:
			// A cancel button is offered only for orders paid on delivery; other orders in this
			// state show the status name instead.
			if(info.getPayType() == DdtOrderEnum.TakeoutOrderPayType.OFFLINE.getV()){
				//货到付款
				orderBtn.setText("取消订单");
				orderBtn.setVisibility(View.VISIBLE);
				
				orderBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelWaimai(info);
					}
				});
			}else{
				orderBtn.setVisibility(View.GONE);
				orderTime.setVisibility(View.VISIBLE);
				orderTime.setText(info.getStatusN());
			}
			break;
		case OrderAdapter.TAKEOUT_STATUS_SEND:
			orderTime.setVisibility(View.VISIBLE);
			orderBtn.setVisibility(View.GONE);
			// The auto-confirm countdown is shown only for orders paid online.
			if(info.getPayType() == DdtOrderEnum.TakeoutOrderPayType.ONLINE.getV()){
				long second = info.getEndSeconds();
				if(60L >= second){
					//剩余不足一分钟时不再显示倒计时
					orderTime.setText("系统即将自动“确认收货”");
					break;
				}
				// Example: 90061 seconds gives d=1, h=(3661)/3600=1 and m=(90061%3600)/60=1, so
				// the text is "1天1小时1分…". 3000 seconds gives d=0 and h=0, so only "50分…" is shown.
				long d = second / (3600*24);
				long h = (second % (3600*24)) / 3600;
				long m = (second % 3600) / 60;
				if(d > 0){
					orderTime.setText(d+"天"+h+"小时"+m+"分后系统将自动“确认收货”");
				}else if(h >= 1){
					orderTime.setText(h+"小时"+m+"分后系统将自动“确认收货”");
				}else{
					orderTime.setText(m+"分后系统将自动“确认收货”");
				}
			}
			break;
		default:
			orderBtn.setVisibility(View.GONE);
			orderTime.setVisibility(View.VISIBLE);
			orderTime.setText(info.getStatusN());
		}
			
	}
	
	/**
	 * Pays with the order's own payment value and the current session id. Payment success and
	 * payment failure both reload the order; only success also notifies mNotify.
	 */
	private void payWaimai(final OrderDetailOutData info){
		mActivity.showLoading();
		AlipayUtil.PayParam param = new AlipayUtil.PayParam(info.getAlipay() , UserInfo.getSid());
		param.setPrice(info.getTotal());
		param.setSubject(info.getSeller());
		AlipayUtil.pay(mActivity, param, new AlipayUtil.AlipayCallback() {
			@Override
			public void onSuccess(String content) {
				mActivity.dismissLoading();
				ToastUtil.showToast("支付成功");
				
				setOrder(info.getOrderId());
				
				if(mNotify != null){
					mNotify.newIncoming();
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				mActivity.dismissLoading();
				ToastUtil.showToast("支付失败");
				
				setOrder(info.getOrderId());
			}
		});
	}
	
	/**
	 * Asks for confirmation first; the close request is sent only when the confirm button is
	 * pressed.
	 */
	private void cancelWaimai(final OrderDetailOutData info){
		ToastUtil.showConfirmDialog(mActivity, null, "确定要取消这个外卖订单？", R.string.ddt_confirm, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TBS.Page.ctrlClicked(CT.Button, "订单-取消外卖订单");
				mActivity.showLoading();
				// The reply arrives in onSuccess as T_TAKEOUT_ORDER_CLOSE.
				mBusiness.closeMyTakeoutOrder(info.getOrderId());
			}
		}, R.string.ddt_giveup, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}).show();
		
	}
	
	/**
	 * Joins the ids with ";" and adds no trailing separator. i counts down from size, so only the
	 * last element has i == 0. Example: ["a","b","c"] gives i=2,1,0 and returns "a;b;c". A null or
	 * empty list returns "".
	 */
	private static String generateOrderIds(List<String> orders) {
		String orderIds = "";
		final int size = orders == null ? 0 : orders.size();
		if (size > 0) {
			int i = size;
			for (String s: orders) {
				i--;
				orderIds += i > 0 ? (s + ";") : s;
			}
		}
		
		return orderIds;
	}
	
	private void goToAliPay(String notifyUrl, int bizType, String bizOrderIds, String tradeOrderIds, boolean isSecureTrans, String price) {
		TBS.Page.ctrlClicked(CT.Button, "唤起支付");
		// The method does nothing unless the URL and both id strings are non-empty.
		if (StringUtils.isEmpty(notifyUrl) || StringUtils.isEmpty(bizOrderIds) || StringUtils.isEmpty(tradeOrderIds)) {
			return;
		}
		
		// A non-secure payment only opens AlipayActivity with the URL; no reload follows on this
		// path.
		if (!isSecureTrans) {
			final Bundle bundle = new Bundle();
			bundle.putString("alipay_url", notifyUrl);
			ActivityLauncher.startActivity(mActivity, AlipayActivity.class, bundle);
			return;
		}
		
		mActivity.showLoading();
		
		final Dialog progress = ToastUtil.createProgressDialog(mActivity, "请稍候...");
		// The secure payment uses the trade order ids and the login session id, not the business
		// order ids.
		AlipayUtil.PayParam param = new AlipayUtil.PayParam(tradeOrderIds, Login.getInstance(null).getSid());
		param.setNotifyUrl(notifyUrl);
		param.setPrice(price);
		AlipayUtil.pay(mActivity, param, new AlipayUtil.AlipayCallback() {
			@Override
			public void onSuccess(String content) {
				if (mActivity != null) {
					progress.show();
					
					//延迟3s后重新查询订单
					SafeHandler h = new SafeHandler();
					// The order is reloaded after a 3000 ms delay. The loading state and the
					// progress dialog stay up until this runnable runs.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							mActivity.dismissLoading();
							
							setOrder(mOrderId);
						}
					}, 3000);
					
					
				}
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				progress.dismiss();
				if (mActivity != null) {
					mActivity.dismissLoading();
					
					Constants.showToast(mActivity,errorMessage);
				}
			}
		});
	}
}
