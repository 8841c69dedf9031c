/*
 * Address picker for a focus-driven list. It loads the user's delivery addresses through
 * TvBusiness and shows them in a Gallery, enlarging the item that has focus. Clicking an item
 * opens a confirm dialog. An OK result from the map screen writes the picked coordinates into the
 * delivery address and returns RESULT_OK. An empty list shows the QR-code dialog once, and
 * newIncoming reloads the list. While no delivery address is set, Back asks for confirmation
 * before leaving.
 */
package com.taobao.ecoupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.base.PageData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.ecoupon.view.address.AddressAdapter;
import com.taobao.ecoupon.view.address.AddressConfirmDialog;
import com.taobao.ecoupon.view.order.INotify;
import com.taobao.ecoupon.view.order.QcodeDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.login.Login;
import com.yunos.dd.R;

import java.util.List;

import unnamed.ToastUtil;

public class AddressActivity extends DdtBaseActivity implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, IRemoteBusinessRequestListener, INotify{
	public static final String EXTRA_MAP = "com.yunos.dd.AddressActivity.map";
	public static final int REQUEST_MAP = 1;
	/**
	 * Keeps the empty-list toast and code dialog to once per activity instance, however many
	 * reloads return nothing.
	 */
	boolean mHasShowCodeTip = false;
	
	AddressAdapter mAdapter;
	Gallery mAddressList;
	TvBusiness mBusiness;
	
	/**
	 * The view currently enlarged, kept so it can be reset before another is highlighted or when
	 * focus leaves.
	 */
	View mLastSelected;
	
	AddressConfirmDialog mDialog;
	QcodeDialog mCodeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_selector);
		
		mDialog = new AddressConfirmDialog(this);
		
		mCodeDialog = new QcodeDialog(this);
		// This activity is the dialog's INotify; its newIncoming shows loading and requests the
		// address list again.
		mCodeDialog.setDismissNotify(this);
		mCodeDialog.setDetail(getString(R.string.address_bottom_tips), R.drawable.order_tip_icon);
		
		mAddressList = (Gallery)this.findViewById(R.id.gly_address);
		mAddressList.setOnFocusChangeListener(this);
		mAddressList.setOnItemClickListener(this);
		mAddressList.setOnItemSelectedListener(this);
		mAdapter = new AddressAdapter();
		mAddressList.setAdapter(mAdapter);
		
		//请求地址数据
		mBusiness = new TvBusiness();
		mBusiness.setRemoteBusinessRequestListener(this);
		
		showLoading();
		
		mBusiness.getTbAddress();
		// The result defaults to cancelled; only the map result path below sets RESULT_OK.
		setResult(RESULT_CANCELED);
		
		this.findViewById(R.id.btn_add_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBS.Page.ctrlClicked(CT.Button, "地址-管理地址");
				mCodeDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set only for a logged-in user. String.valueOf turns a null nick into the
		// text "null" instead of throwing.
		if(!UserInfo.isLogin())
			return;
		
		String nick = Login.getInstance(null).getNick();
		
		TextView title = (TextView)this.findViewById(R.id.tv_title);
		title.setText(new StringBuilder(String.valueOf(nick)).append("的外卖送餐地址").toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the business also clears its reference to this activity as listener.
		mBusiness.destroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_MAP == requestCode){
			if(RESULT_OK == resultCode && data != null){
				// The map screen returns a LatLng: latitude is stored as posy and longitude as
				// posx.
				LatLng ll = (LatLng) data.getParcelableExtra(EXTRA_MAP);
				Address ad = Address.getDeliveryAddress();
				// If there is no delivery address or no coordinate, nothing is changed. The
				// address is still stored back and the activity still finishes with RESULT_OK.
				if(ad != null && ll != null){
					ad.setPosy(String.valueOf(ll.latitude));
					ad.setPosx(String.valueOf(ll.longitude));
				}
				
				Address.setDeliveryAddress(ad);
				
				//收货地址已选定
				setResult(RESULT_OK);
				this.finish();
			}
		}
	}

	@Override protected String getPageName() { return "地址-首页"; }

	@Override
	public void onError(BaseRemoteBusiness business, Object reqInputs,
			int reqType, ApiID apiId, ApiResult errInfo) {
		// Loading is hidden and the error shown only when handleSidError does not take the error.
		if(!handleSidError(business, apiId, errInfo)) {
			dismissLoading();
			ToastUtil.show(errInfo.getErrDescription());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is intercepted only while no delivery address is chosen. Returning true consumes
		// the key, so the activity leaves only when the dialog's confirm button finishes it as
		// cancelled.
		if(event.getAction() == KeyEvent.ACTION_DOWN 
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& Address.getDeliveryAddress() == null) {
			ToastUtil.showConfirmDialog(this, 
					"确认退出吗？", 
					"还没选择配送地址，您确定要退出吗？", 
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							setResult(RESULT_CANCELED);
							finish();
							
						}
					}, 
					null);
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	public void onSuccess(BaseRemoteBusiness business, Object reqInputs,
			int reqType, Object reqResults) {
		PageData pd = (PageData) reqResults;
		dismissLoading();
		
		// A null page, null data or an empty list all count as no addresses.
		if(pd != null && pd.data != null && pd.data.size() > 0) {
			mAdapter.setList((List) pd.data);
			// Requesting focus fires onFocusChange, which highlights the currently selected item.
			mAddressList.requestFocus();
			
			if(Address.getDeliveryAddress() != null){
				String id = Address.getDeliveryAddress().getId();
				// Selects the entry whose id equals the current delivery address id. The loop does
				// not stop at a match, so with duplicate ids the last match ends up selected.
				for(int i = 0, j = pd.data.size(); i < j; i++){
					if(id.equals(mAdapter.getItem(i).getId())){
						mAddressList.setSelection(i);
					}
				}
			}
		} else {
			if(!mHasShowCodeTip){
				ToastUtil.show("没有配送地址哦，去扫码来添加一个吧！");
				mHasShowCodeTip = true;
				mCodeDialog.show();
			}
		}
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position <= mAdapter.getCount()) {
			Address ad = mAdapter.getItem(position);
			mDialog.setAddress(ad);
			mDialog.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// The previous highlight is reset first, so at most one item is enlarged at a time.
		onNothingSelected(null);
		
		// Highlighting applies only while the gallery itself has focus; selection changes without
		// focus leave items at normal size.
		if(parent.isFocused() && v != null) {			
			v.setScaleX(1.15f);
			v.setScaleY(1.15f);
			
			v.setBackgroundResource(R.drawable.address_item_focused_bg);
			mLastSelected = v;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if(mLastSelected != null) {
			mLastSelected.setScaleX(1f);
			mLastSelected.setScaleY(1f);
			
			mLastSelected.setBackgroundResource(R.drawable.address_item_bg);
			mLastSelected = null;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Gallery g = (Gallery)v;
		// Regaining focus reapplies the highlight to the current selection, provided the list is
		// non-empty; losing focus, or an empty list, resets it.
		if(hasFocus && mAdapter.getCount() > 0) {
			onItemSelected(g, g.getSelectedView(), g.getSelectedItemPosition(), 0);
		}else{
			onNothingSelected(null);
		}
	}

	@Override
	public void newIncoming() {
		// Shows loading and fetches the list again; the reply arrives through onSuccess or onError
		// as on first load.
		showLoading();
		mBusiness.getTbAddress();
	}
}
