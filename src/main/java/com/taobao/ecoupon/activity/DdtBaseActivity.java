/*
 * Base screen for the app's activities. onCreate hides the support action bar, records the page
 * with TBS, connects an optional subclass gesture listener to dispatchTouchEvent, and creates a
 * SafeHandler and an image pool binder; onResume, onStop and onDestroy resume, pause and release
 * these. Server errors go through handleSidError: an invalid-session code stores the failing
 * business and ApiID, and reLogin asks Login to report back to mBaseHandler under mAutoLoginKey.
 * LoginHandler then calls onLoginSuccess, which retries the stored request and the retryRequest
 * hook, or onLoginFailed. Each page-tracking call runs only when GlobalConfig.userTrackEnabled and
 * isTBSPageEnable are both set.
 */
package com.taobao.ecoupon.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.NetWork;
import android.taobao.util.SafeHandler;
import android.taobao.util.StringUtils;
import android.taobao.util.TaoLog;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.ecoupon.GlobalConfig;
import com.taobao.ecoupon.alipay.AlipayUtil;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.statistic.TBS;
import com.taobao.tao.BaseActivity;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.login.Login;
import com.taobao.tao.util.BuiltConfig;
import com.taobao.tao.util.Constants;
import com.yunos.dd.R;

import unnamed.ActivityLauncher;
import unnamed.ErrorCodes;

public class DdtBaseActivity extends BaseActivity {
	private static final String TAG = "com.taobao.ecoupon.activity.DdtBaseActivity";

	protected final static int MY_REQUEST_LOGIN = 1;

	protected ImageBinder mBinder = null;

	private GestureDetector mGestureDetector;

	/**
	 * 是否启用页面埋点统计
	 */
	protected boolean isTBSPageEnable = true;

	protected SafeHandler mBaseHandler;
	/**
	 * Set to true by reLogin and autoLogin, and this class never clears it; LoginHandler passes
	 * login results on only while it is true.
	 */
	protected boolean mIsLoginFor = false;
	protected final static int ECOUPON_DETAIL_REQUEST_LOGIN = 2;

	/**
	 * Request that failed with an invalid session, kept so onLoginSuccess can retry it; only the
	 * three-argument handleSidError sets it, and onDestroy cancels and destroys it.
	 */
	private BaseRemoteBusiness mForLoginBusiness;
	private ApiID mForLoginApiID;

	protected static int s_AUTO_LOGIN_HANDLER_KEY = 20000;
	/**
	 * The static counter is shared by every instance and pre-incremented once per instance, so the
	 * first screen gets 20001 and the next 20002; each screen thus registers and removes its own
	 * Login listener.
	 */
	protected int mAutoLoginKey = ++s_AUTO_LOGIN_HANDLER_KEY;

	/**
	 * 初始化用户跟踪统计
	 */
	protected void initUserTrack() {
		TaoLog.Logd(TAG, "TBS initUserTrack");

		/* 开启用户跟踪服务基本功能 */
		if (BuiltConfig.getBoolean(R.string.userTrackEnabled)) {
			TaoLog.Logd(TAG, "TBS userTrackEnabled");
			TBS.setEnvironment(getApplicationContext());
			// 是否输出日志
			if (BuiltConfig.getBoolean(R.string.userTrackLogEnable)) {
				TaoLog.Logd(TAG, "TBS userTrackLogEnable");
				TBS.turnDebug();
			}

			TBS.setKey(Constants.appkey, Constants.getAppsecret());
			TBS.setChannel(TaoApplication.getPackageTTID());
			TBS.init();
		}
		// The crash handler is always configured: it is turned off when the crash flag is false,
		// and otherwise its effect is disabled. This does not depend on the tracker flag.
		if (!BuiltConfig.getBoolean(R.string.crashHandlerEnabled)) {
			TBS.CrashHandler.turnOff();
		} else {
			TBS.CrashHandler.disableEffect();
		}

	}

	public void showActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setTitle(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 10000 go only to AlipayUtil and never reach the superclass.
		if (requestCode == 10000) {
			AlipayUtil.handleResult(data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void hideActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	/**
	 * Like the other view helpers below, this looks the id up and does nothing when no view is
	 * found.
	 */
	public void setViewText(int id, String text) {
		TextView textView = (TextView) findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}

	public void onGobackBtnClicked(View view) {
		onBackPressed();
	}

	public void onBack(View view) {
		onBackPressed();
	}

	/* 拦截设置键 */
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// The settings key is consumed on both panel key-down and key-up, so the superclass never
		// acts on it.
		if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
			return true;
		} else {
			return super.onPanelKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 点击重新刷新界面
	 */
	public void onRefreshBtnClicked(View view) {
		// The screen is made again as a new instance, so this one's onDestroy releases its handler
		// and image binder; onCreate cannot run twice on one instance (its fragment manager is
		// attached once).
		recreate();
	}

	/**
	 * 点击设置网络
	 */
	public void onSetNetworkBtnClicked(View view) {
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	protected void setViewImage(View view, int viewId, int drawableId) {
		ImageView v = (ImageView) view.findViewById(viewId);
		if (v != null) {
			v.setImageResource(drawableId);
		}
	}

	/**
	 * 设置标题 设置了标题，有时需要调用bringToFront()来调整view的层次，保证不被遮挡。
	 * 
	 * @param tempString
	 *            标题文字
	 */
	protected void setTitle(String tempString) {
		TextView tempTextView;
		tempTextView = (TextView) findViewById(R.id.title_text);
		if (tempTextView != null) {
			tempTextView.setText(tempString);
		}
	}

	public void setViewText(View view, int id, String text) {
		TextView v = (TextView) view.findViewById(id);
		if (v != null) {
			v.setText(text);
		}
	}

	protected void removeView(View rootView, int subViewId) {
		View tempView = rootView.findViewById(subViewId);
		if (tempView != null) {
			// The view is hidden with GONE, not detached, so it frees its layout space and
			// showView can bring it back; hideView uses INVISIBLE, which keeps the space.
			tempView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置指定ImageView的图片
	 * 
	 * @param drawableId
	 *            drawable资源id
	 */
	protected void setViewImage(int resId, int drawableId) {
		ImageView tempImageView;
		tempImageView = (ImageView) findViewById(resId);

		if (tempImageView != null) {
			tempImageView.setImageResource(drawableId);
		}
	}

	/**
	 * 去掉某个view
	 * 
	 * @param layoutid
	 *            view id
	 */
	public void removeView(int layoutid) {
		View tempView = null;
		tempView = findViewById(layoutid);
		if (tempView != null) {
			tempView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示某个view
	 * 
	 * @param layoutid
	 *            view id
	 */
	public void showView(int layoutid) {
		View v = findViewById(layoutid);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏某个view
	 * 
	 * @param layoutid
	 *            view id
	 */
	protected void hideView(int layoutid) {
		View v = findViewById(layoutid);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 关闭IMM输入法键盘
	 */
	protected void hideIMM() {
		// Only the window of the focused view is asked to close the keyboard; with no focus
		// nothing happens.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected DisplayMetrics getDisplayMetrics() {
		DisplayMetrics mesMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mesMetrics);
		return mesMetrics;
	}

	protected Rect getVisibleRect() {
		Rect vistRect = new Rect();
		// Fills the rectangle with the part of the window not covered by system windows, such as
		// the status bar or an open soft keyboard.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(vistRect);
		return vistRect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The support action bar starts hidden; showActionBar shows it and sets its title, and its
		// home button is handled in onOptionsItemSelected.
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(false);
		}

		onCreateHeadline();
		TaoApplication.getInstance();

		// 手势检测器，由子类提供监听
		GestureDetector.OnGestureListener gestureListener = obtainGestureListener();
		if (gestureListener != null) {
			mGestureDetector = new GestureDetector(this, gestureListener);
		}

		// Login results reach LoginHandler through this handler; onDestroy destroys it together
		// with the listener registration.
		mBaseHandler = new SafeHandler(new LoginHandler());

		// The binder's pool is named after getPageName(), so subclasses that override the page
		// name get their own pool.
		mBinder = new ImagePoolBinder(getPageName(), getApplication(), 1, 2);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}

	protected GestureDetector.OnGestureListener obtainGestureListener() {
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			// The detector only observes each touch; its return value is ignored, and the event is
			// still dispatched normally.
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void onCreateHeadline() {
		if (GlobalConfig.userTrackEnabled && isTBSPageEnable) {
			TaoLog.Logd("", "TBS >> Page.create " + getPageName());
			TBS.Page.create(getPageName());
		}
	}

	protected void setTBSPageEnable(boolean enable) {
		isTBSPageEnable = enable;
	}

	protected String getPageName() {
		return "BasePageName";
	}

	protected void onPostDestroy() {

	}

	@Override
	protected void onResume() {

		// Image downloads paused in onStop start again here, before the superclass resumes.
		if (mBinder != null)
			mBinder.resumeDownload();

		super.onResume();
		if (GlobalConfig.userTrackEnabled && isTBSPageEnable) {
			TaoLog.Logd("", "TBS >> Page.enter " + getPageName());
			TBS.Page.enter(getPageName());
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		// 离开埋点
		if (GlobalConfig.userTrackEnabled && isTBSPageEnable) {
			TaoLog.Logd("", "TBS >> Page.leave " + getPageName());
			TBS.Page.leave(getPageName());
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: the handler is destroyed and the listener is removed by key, so late
		// login messages are not handled. The pending relogin request is cancelled before its
		// business is destroyed. onPostDestroy runs last as the subclass hook.
		super.onDestroy();
		if (mBaseHandler != null) {
			mBaseHandler.destroy();
		}

		if (mBinder != null) {
			mBinder.recycle();
			mBinder.destroy();
			mBinder = null;
		}
		Login.getInstance(getApplicationContext()).deleteLoadedListener(mAutoLoginKey);

		// 埋点
		if (GlobalConfig.userTrackEnabled && isTBSPageEnable) {
			TaoLog.Logd("", "TBS >> Page.destroy " + getPageName());
			TBS.Page.destroy(getPageName());
		}
		if (mForLoginBusiness != null && mForLoginApiID != null) {
			mForLoginBusiness.cancelRequest(mForLoginApiID);
		}

		if (mForLoginBusiness != null) {
			mForLoginBusiness.destroy();
		}
		mForLoginApiID = null;
		mForLoginBusiness = null;

		onPostDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (mBinder != null) {
			// Loaded images are written to the cache and downloads are paused while the screen is
			// not visible.
			mBinder.flushImg2Cache();
			mBinder.pauseDownload();
		}
	}

	/**
	 * 重写了该方法，所有子类都会有返回上个页面的记录统计 当前类是否用到了统计，但是会影响到所有的baseActivity
	 * 
	 */
	@Override
	public void onBackPressed() {
		// The go-back event is recorded before the activity finishes, and then the finish
		// transition replaces the default one.
		if (GlobalConfig.userTrackEnabled && isTBSPageEnable) {
			TBS.Page.goBack();
		}
		super.onBackPressed();

		setFinishAnimation();
	}

	/**
	 * Same as onBackPressed but without setFinishAnimation, so the platform's default transition
	 * is used.
	 */
	public void onOrigBackPressed() {
		if (GlobalConfig.userTrackEnabled && isTBSPageEnable) {
			TBS.Page.goBack();
		}
		super.onBackPressed();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		setStartAnimation();
	}

	/**
	 * Starts without setStartAnimation; the overridden startActivity always applies the pull-up
	 * transition.
	 */
	public void origStartActivity(Intent intent) {
		super.startActivity(intent);
	}

	protected void gotoMainHome() {
		ActivityLauncher.launch(this, PortalActivity.class);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		setStartAnimation();
	}

	public void origStartActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public void requestLogin() {
		reLogin();
	}

	protected void setStartAnimation() {
		overridePendingTransition(R.anim.pull_up_in, R.anim.no_animation);
	}

	protected void setFinishAnimation() {
		overridePendingTransition(2130968586, R.anim.pull_down_out);
	}

	/**
	 * Returns true when the error was handled. A session error always triggers reLogin. Otherwise,
	 * when ErrorNetCheck is true and resId is positive, that view gets the error background and is
	 * shown. Example: a reply whose description is " " on a connected device, with resId 5, shows
	 * view 5 and returns true; with resId 0 it returns false.
	 */
	public boolean handleErrorWithNetCheck(ApiResult apiResult, int resId) {
		if (!handleSidError(apiResult)) {
			if (ErrorNetCheck(apiResult) && resId > 0) {
				findViewById(resId).setBackgroundColor(getResources().getColor(R.color.err_page_bg));
				findViewById(resId).setVisibility(View.VISIBLE);
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	public boolean ErrorNetCheck(ApiResult response) {

		// True when there is no reply, no network, or a null or blank error description, that is,
		// whenever there is no server message worth showing.
		if (response == null
				|| !NetWork.isNetworkAvailable(this)
				|| response.getErrDescription() == null
				|| StringUtils.isEmpty(response.getErrDescription().trim())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike reLogin, this calls closeUserLogin and autologin; both clear the SID first and report
	 * to mBaseHandler under mAutoLoginKey.
	 */
	public void autoLogin() {
		mIsLoginFor = true;
		Login.getInstance(null).cleanSID();
		Login.getInstance(null).closeUserLogin();
		Login.getInstance(null).autologin(mAutoLoginKey, mBaseHandler);
	}

	public boolean handleSidError(BaseRemoteBusiness remoteBusiness, ApiID apiId, ApiResult response) {
		// Only codes that ErrorCodes.isSessionInvalid accepts trigger reLogin; this form stores
		// nothing, so onLoginSuccess only calls the retryRequest hook.
		if (response != null && isLoginOut(response.getErrCode())) {
			mForLoginBusiness = remoteBusiness;
			mForLoginApiID = apiId;
			reLogin();
			return true;
		} else {
			return false;
		}
	}

	public boolean handleSidError(ApiResult response) {
		if (response != null && isLoginOut(response.getErrCode())) {
			reLogin();
			return true;
		} else {
			return false;
		}
	}

	public void showError(String string) {
		// Null or blank messages, or a missing network, fall back to the generic
		// network-unavailable string.
		if (!NetWork.isNetworkAvailable(TaoApplication.context) || string == null
				|| StringUtils.isEmpty(string.trim())) {
			Constants.showToast(R.string.net_no_use);
		} else {
			Constants.showToast(string);
		}
	}

	public boolean isLoginOut(String code) {
		return ErrorCodes.isSessionInvalid(code);
	}

	public void retryRequest() {

	}

	public void onLoginSuccess() {
		// UserInfo is rebuilt from the Login session first, so a retried request uses the new
		// nick, user id, ecode and sid.
		UserInfo.resetUserInfo(Login.getInstance(this).getNick(), Login.getInstance(this).getUserId(), Login
				.getInstance(this).getEcode(), Login.getInstance(this).getSid());
		TaoLog.Logi(TAG, "onLoginSuccess callback! mForLoginBusiness:" + mForLoginBusiness);

		if (mForLoginBusiness != null && mForLoginApiID != null) {
			TaoLog.Logi(TAG, "onLoginSuccess");
			mForLoginBusiness.retryRequest(mForLoginApiID);
			// The ApiID is cleared so a later login success does not retry the same request again;
			// the business stays for onDestroy to destroy.
			mForLoginApiID = null;
		}
		retryRequest();

	}

	public void onLoginFailed() {

	}

	public void reLogin() {
		mIsLoginFor = true;
		Login.getInstance(this).cleanSID();
		Login.getInstance(this).openUserLogin();
		Login.getInstance(this).login(mAutoLoginKey, mBaseHandler);
	};

	class LoginHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// The listener for this screen's key is removed on every message. The method returns
			// true even when mIsLoginFor is false, so the message counts as handled and is
			// dropped.
			Login.getInstance(getApplicationContext()).deleteLoadedListener(mAutoLoginKey);
			TaoLog.Logi(TAG, "login Handle tag:" + mIsLoginFor + ",what:" + msg.what);
			if (mIsLoginFor) {
				// 1: 登录成功；-1、0: 登录失败或取消
				switch (msg.what) {
				case Login.NOTIFY_LOGINSUCESS:
					onLoginSuccess();
					break;
				case Login.NOTIFY_LOGINCANCEL:
				case Login.NOTIFY_LOGINFAILED:
					onLoginFailed();
					break;
				default:
					break;
				}
			}
			return true;
		}
	}

	/**
	 * 显示加载中数据
	 */
	public void showLoading() {
		View loadingView = findViewById(R.id.page_loading);
		// When the layout has no page_loading view, detail_page_loading is inflated into the view
		// from getTopView(), and its page_loading child is used; bringToFront keeps it above its
		// siblings.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(TaoApplication.context).inflate(R.layout.detail_page_loading,
					(ViewGroup) getTopView()).findViewById(R.id.page_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
		loadingView.bringToFront();
	}

	/**
	 * 隐藏加载中视图
	 */
	public void dismissLoading() {
		View loadingView = findViewById(R.id.page_loading);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

}
