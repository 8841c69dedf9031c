/*
 * Home screen that lists shops by taste category and holds the buttons for address and order
 * management. On resume it checks the network and login, logging in automatically, and then
 * requires a delivery address. A missing address sends the user to AddressActivity, and if none is
 * set on return the screen closes. ShopView and TasteView are wired together in onCreate. The
 * banner starts there, pauses in onStop and is released in onDestroy.
 */
package com.taobao.ecoupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.ecoupon.view.index.ShopView;
import com.taobao.ecoupon.view.index.TasteView;
import com.taobao.ecoupon.view.index.UiHelper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import unnamed.BannerView;

/**
 * 名称：首页商产列表
 */
public class PortalActivity extends DdtBaseActivity implements
		View.OnClickListener, UiHelper.IRetry {

	public static final int REQUEST_ADDRESS = 1;

	BannerView mBannerView;
	ShopView mShopView;
	TasteView mTasteView;
	/**
	 * Makes openLoginWindow call reLogin at most once for this activity instance.
	 */
	boolean mRequestLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference to this activity, cleared again in onDestroy.
		TaoApplication.activity = this;
		setContentView(R.layout.activity_portal);
		mShopView = new ShopView(PortalActivity.this);
		// TasteView takes the ShopView, so ShopView is built first; shops for taste index 0 are
		// loaded after the tastes are requested.
		mTasteView = new TasteView(PortalActivity.this, mShopView);
		mShopView.init();
		mShopView.setFocusObserver(mTasteView);
		mTasteView.init();
		mTasteView.requestTaste();
		mShopView.onTasteClick(0);

		mBannerView = new BannerView(PortalActivity.this);
		mBannerView.start();
		findViewById(R.id.address_btn).setOnClickListener(this);
		findViewById(R.id.order_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UiHelper.checkNetwork(this, this)) {
			openLoginWindow();
		}
		// Without a login, autoLogin runs and the address check waits for onLoginSuccess; with a
		// login the address is checked right away.
		if (!UserInfo.isLogin()) {
			autoLogin();
		} else {
			checkAddress();
		}
		mBannerView.resume();
	}

	public void openLoginWindow() {
		if (!mRequestLogin) {
			mRequestLogin = true;
			reLogin();
		}
	}

	private void checkAddress() {
		Address stored = Address.getDeliveryAddress();
		// With no stored address the user goes to AddressActivity, whose result comes back in
		// onActivityResult under REQUEST_ADDRESS; otherwise the address line shows name, mobile
		// and address separated by spaces.
		if (stored == null) {
			Intent intent = new Intent(PortalActivity.this,
					AddressActivity.class);
			startActivityForResult(intent, REQUEST_ADDRESS);
		} else {
			setViewText(R.id.address_text, stored.getName() + " "
					+ stored.getMobile() + " " + stored.getAddress());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBannerView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTasteView.destory();
		mShopView.destory();
		mBannerView.release();
		TaoApplication.activity = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_ADDRESS == requestCode) {
			// check address to dismiss activity
			if (Address.getDeliveryAddress() == null) {
				// Still no address after returning means none was set, so the home screen closes.
				finish();
				return;
			}
			// The address may have changed, so the tastes and the first taste's shops are loaded
			// again.
			mTasteView.requestTaste();
			mShopView.onTasteClick(0);
		} else if (ShopView.REQUEST_SHOP == requestCode
				&& RESULT_OK == resultCode) {
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			// Extras returned by the shop screen are passed on unchanged to OrderActivity.
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_btn: {
			TBS.Page.ctrlClicked(CT.Button, "进入地址管理页");
			Intent intent = new Intent(PortalActivity.this,
					AddressActivity.class);
			startActivityForResult(intent, REQUEST_ADDRESS);
			break;
		}
		case R.id.order_btn: {
			TBS.Page.ctrlClicked(CT.Button, "进入订单管理页");
			Intent intent = new Intent(PortalActivity.this, OrderActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLoginFailed() {
		super.onLoginFailed();
		UiHelper.showLoginDialog(this);
	}

	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		checkAddress();
	}

	@Override
	protected String getPageName() {
		return "首页";
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key-down and replaced by an exit confirmation; all other keys are
		// dispatched normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			UiHelper.confirmExit(this);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void retry() {
		openLoginWindow();
		mTasteView.requestTaste();
		mShopView.onTasteClick(0);
	}
}
