/*
 * Extends the platform WebView so that loads go through a liveness flag, record a load timestamp
 * and, for some hosts, gain a ttid query parameter. init wires HybridWebViewClient and
 * HybridWebChromeClient instances, settings, the JS API manager, a WVUIModel, and long-press and
 * download listeners, then sets isAlive, which the load methods check before doing anything. URLs
 * with the WapModule protocol are resolved by a WapModule, which calls back into callback to
 * perform the real load. Page events arrive as integer codes through onMessage, are queued on a
 * main-looper Handler and handled in handleMessage, which drives the loading view, navigation bar
 * and error page. destroy detaches the clients, frees the API manager and clears isAlive so later
 * loads are ignored.
 */
package android.taobao.windvane.webview;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.cache.WVMemoryCache;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.api.WVApiManager;
import android.taobao.windvane.module.WapModule;
import android.taobao.windvane.module.WapModuleListener;
import android.taobao.windvane.util.ImageTool;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.view.AbstractNaviBar;
import android.taobao.windvane.view.PopupWindowController;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

public class HybridWebView extends WebView implements Handler.Callback, WapModuleListener{
	private static final String TAG = "HybridWebView";
	/**
	 * Message codes queued by onMessage and dispatched in handleMessage; a code outside these six
	 * is reported as unhandled.
	 */
	public final static int NOTIFY_PAGE_START = 400;
	public final static int NOTIFY_PAGE_FINISH = 401;
	public final static int NOTIFY_PAGE_ERROR = 402;
	public final static int NOTIFY_TIME_OUT = 403;
	public final static int NOTIFY_SAVE_IMAGE_SUCCESS = 404;
	public final static int NOTIFY_SAVE_IMAGE_FAIL = 405;
	protected WVApiManager jsApiManager;
	private String mImageUrl;
	private PopupWindowController mPopupController;
	
	protected boolean isAlive;
	protected Context context;
	/**
	 * Minimum gap in milliseconds between move events forwarded to the WebView; see onTouchEvent.
	 */
	private static final int EVENT_INTERVAL = 20;
	
	protected Handler mHandler = null;
	/**
	 * Starts at -1 so the first move event passes the interval check.
	 */
	private long lastMoveEventTime = -1;
	private WapModule wapModule = null;
	private WVUIModel wvUIModel = null;
	
	protected boolean supportDownload = true;
	
	/**
	 * Time of the last load started through this view, in System.currentTimeMillis units; exposed
	 * via getLoadTimestamp.
	 */
	private long loadTime = System.currentTimeMillis();
	/**
	 * Zero means no error yet; handleMessage compares it with the finish time to decide whether to
	 * hide the error page.
	 */
	private long onErrorTime = 0;//记录最后一次调用onError的时间
	
	public HybridWebView(Context con) {
		super(con);
		context = con;
		init();
	}

	public HybridWebView(Context con, AttributeSet attrs) {
		super(con, attrs);
		context = con;
		init();
	}

	public HybridWebView(Context con, AttributeSet attrs, int defStyle) {
		super(con, attrs, defStyle);
		context = con;
		init();
	}

	/**
	 * Throttles drags: a move event reaches the WebView only if more than EVENT_INTERVAL ms passed
	 * since the last forwarded one. Example: last forwarded at 1000, a move at 1015 is dropped and
	 * one at 1021 is forwarded and becomes the new reference. Other actions pass straight through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean retVal;
		long eventTime = ev.getEventTime();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (eventTime - lastMoveEventTime > EVENT_INTERVAL) {
				lastMoveEventTime = eventTime;
				retVal = super.onTouchEvent(ev);
			}else{
				// A dropped move is still reported as handled.
				retVal = true;
			}
			break;
		default:
			retVal = super.onTouchEvent(ev);
			break;
		}
		return retVal;
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		// Ignored until init sets isAlive and again after destroy clears it.
		if (isAlive) {
			super.loadData(data, mimeType, encoding);
			loadTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public void reload(){
		super.reload();
		loadTime = System.currentTimeMillis();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		if (isAlive) {
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "loadDataWithBaseURL: baseUrl=" + baseUrl);
			}
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
			loadTime = System.currentTimeMillis();
		}
	}

	@Override
	public void loadUrl(String url) {
		if (isAlive && url!=null) {
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "loadUrl: url=" + url);
			}
			// Module-protocol URLs are not loaded here: WapModule resolves them and reports back
			// through callback, which does the actual load.
			if(url.startsWith(WapModule.MODULE_PROTOCOL)){
				if(wapModule==null){
					// Created on first use and then reused; the cast requires the application
					// context to be an Application.
					wapModule = new WapModule((Application)context.getApplicationContext());
				}
				wapModule.getRealUrl(url, this);
				CacheManager.getInstance().updateConfig(false);
			}else{
				// Only the loaded URL gets the ttid; the original url decides whether the
				// timestamp updates.
				super.loadUrl(this.addTTID(url));
				if(WVUrlUtil.isCommonUrl(url)){
					loadTime = System.currentTimeMillis();
				}
				CacheManager.getInstance().updateConfig(false);
			}
		}
	}
	/**
	 * Loads directly, with no module-protocol handling, no ttid, no null check and no cache config
	 * update.
	 */
	public void superLoadUrl(String url){
		if (isAlive) {
			super.loadUrl(url);
			if(WVUrlUtil.isCommonUrl(url)){
				loadTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (isAlive && url!=null) {
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "loadUrl with headers: url=" + url);
			}
			// Unlike loadUrl(String), module-protocol URLs are not resolved here and go straight
			// to the WebView.
			super.loadUrl(this.addTTID(url), additionalHttpHeaders);
			if(WVUrlUtil.isCommonUrl(url)){
				loadTime = System.currentTimeMillis();
			}
			CacheManager.getInstance().updateConfig(false);
		}
	}

	@Override
	public void postUrl(String url, byte[] postData) {
		if (isAlive && url!=null) {
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "postUrl: url=" + url);
			}
			// No ttid is added to posted URLs.
			super.postUrl(url, postData);
			if(WVUrlUtil.isCommonUrl(url)){
				loadTime = System.currentTimeMillis();
			}
		}
	}
	
	private void init() {
		// Bound to the main looper so handleMessage runs on the UI thread whichever thread calls
		// onMessage.
		mHandler = new Handler(Looper.getMainLooper(), this);
		
		// Set through super because the overrides below only accept Hybrid client subclasses; the
		// fields are kept so setUrlFilter and enableTakeDownload can reach the client.
		webViewClient = new HybridWebViewClient(context);
		super.setWebViewClient(webViewClient);
		
		webChromeClient = new HybridWebChromeClient();
		super.setWebChromeClient(webChromeClient);
		this.setVerticalScrollBarEnabled(false);
		this.requestFocus();
		//cookie管理
		CookieManager cookieManager = CookieManager.getInstance();   
		cookieManager.setAcceptCookie(true); 
		
		WebSettings setting = this.getSettings();
		setting.setAllowFileAccess(true);
		setting.setJavaScriptEnabled(true);
		setting.setUserAgentString(setting.getUserAgentString()+" WindVane/3.0.1");
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		if(Build.VERSION.SDK_INT>=5){
			setting.setDatabaseEnabled(true);
			String dir = "/data/data/"+ context.getPackageName()+"/databases";
			setting.setDatabasePath(dir);
			setting.setGeolocationEnabled(true);
			setting.setGeolocationDatabasePath(dir);
		}
		if(Build.VERSION.SDK_INT>=7){
			setting.setDomStorageEnabled(true);
			setting.setAppCacheEnabled(true);
			if(context!=null && context.getCacheDir()!=null){
				String dir = context.getCacheDir().getAbsolutePath();
				setting.setAppCachePath(dir);
			}
		}
		
		if(Build.VERSION.SDK_INT<18){
			setting.setSavePassword(false);
		}
		
		// The bridge is a shared singleton; HybridViewController may disable it after this runs.
		WVJsBridge.getInstance().init();
		jsApiManager = new WVApiManager(context);
		if (Build.VERSION.SDK_INT > 15) {// 系统版本大于15时，剪切板为空或为特定内容则重置剪切板
			try {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				if(cmb != null){
					ClipData clip = cmb.getPrimaryClip();
					if(clip == null){
						cmb.setPrimaryClip(ClipData.newPlainText("初始化", ""));
					}else{
						// Compared after coerceToText on the first item, so non-text clips are
						// converted before matching; a match is replaced with an empty plain-text
						// clip.
						String clipboardText = "intent:#Intent;S.K_1171477665=;end";
						if(clipboardText.equals(clip.getItemAt(0).coerceToText(context).toString())){
							cmb.setPrimaryClip(ClipData.newPlainText("初始化", ""));
						}
					}
				}
            } catch ( Exception e) {
            }
		}
		// Created after the settings; handleMessage and HybridViewController drive loading, error
		// and navigation UI through it.
		wvUIModel = new WVUIModel(context, this);

		this.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only image hits open the save menu, but any non-null hit returns true and
				// consumes the long press.
				HitTestResult hr = getHitTestResult();
				if(hr==null){
					return false;
				}
				if(TaoLog.getLogStatus()){
					TaoLog.d(TAG, "long click on webview, " + hr.getExtra());
				}
				//获取图片
				if(hr.getType()==HitTestResult.SRC_IMAGE_ANCHOR_TYPE || hr.getType()==HitTestResult.IMAGE_TYPE){
					// Kept for popupClickListener, which saves this url when the menu item is
					// chosen.
					mImageUrl = hr.getExtra();
					mPopupController = new PopupWindowController(context, HybridWebView.this, mPopupMenuTags, popupClickListener);
					mPopupController.show();
				}
				return true;
			}
		});
		
		this.setDownloadListener(new DownloadStartListener());

		TweakWebCoreHandler.tryTweakWebCoreHandler();
		// Set last; load methods and callback check this flag.
		isAlive = true;
	}
	
	/**
	 * Rejects any client not derived from HybridWebViewClient with WindVaneError, so the casts in
	 * setUrlFilter and enableTakeDownload hold.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		if(client instanceof HybridWebViewClient){
			webViewClient = client;
			super.setWebViewClient(client);
		}else{
			throw new WindVaneError("your WebViewClient must be extended from HybridWebViewClient");
		}
	}
	
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if(client instanceof HybridWebChromeClient){
			webChromeClient = client;
			super.setWebChromeClient(client);
		}else{
			throw new WindVaneError("your WebChromeClient must be extended from HybridWebChromeClient");
		}
	}
	
	/**
	 * Does nothing once destroy has nulled the client.
	 */
	public void setUrlFilter(UrlFilter filter){
		if(webViewClient instanceof HybridWebViewClient){
			((HybridWebViewClient)webViewClient).setUrlFilter(filter);
		}
	}
	
	public long getLoadTimestamp(){
		return loadTime;
	}
	
	public void setLoadTimestamp(long timestamp){
		loadTime = timestamp;
	}

	/**
	 * Detaches both clients before clearing the fields, releases the JS APIs, empties the memory
	 * cache singleton, and clears isAlive so later loads and callback calls return early;
	 * exceptions from the platform destroy are swallowed.
	 */
	@Override
	public void destroy() {
		super.setWebViewClient(null);
		super.setWebChromeClient(null);
		webViewClient = null;
		webChromeClient = null;
		jsApiManager.destroy();
		WVMemoryCache.getInstance().evictAll();
		isAlive = false;
		this.removeAllViews();
		try{
			super.destroy();
		}catch(Exception e){
		}
	}

	public boolean isAlive(){
		return isAlive;
	}

	/**
	 * Called by WapModule with the resolved url. A null url means the module was not found and
	 * nothing loads. resCode 1 loads the url with POST when postData is non-empty, else GET; any
	 * other code still loads it as a GET. Uses super.loadUrl so module resolution is not
	 * re-entered, and loadTime is not updated.
	 */
	@Override
	public void callback(String moduleName, String url, byte[] postData, int resCode, String resDiscription) {
		if(url==null){
			if(TaoLog.getLogStatus()){
				TaoLog.w(TAG, "wap module not exist. moduleName=" +  moduleName + ";url=" + url + ";msg=" + resDiscription);
			}
			return;
		}
		if(!isAlive){
			TaoLog.w(TAG, "webview not init. moduleName=" + moduleName + ";url=" + url + ";msg=" + resDiscription);
			return;
		}
		String realUrl = addTTID(url);
		if(resCode==1){
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "wap module load success. moduleName=" +  moduleName + ";url=" + realUrl + ";msg=" + resDiscription);
			}
			if(postData==null || postData.length==0){
				super.loadUrl(realUrl);
			}else{
				super.postUrl(realUrl, postData);
			}
		}else{
			if(TaoLog.getLogStatus()){
				TaoLog.w(TAG, "wap module load fail. moduleName=" +  moduleName + ";url=" + realUrl + ";msg=" + resDiscription);
			}
			super.loadUrl(realUrl);
		}
	}

	public WVUIModel getWvUIModel() {
		return wvUIModel;
	}
	
	public void enableTakeDownload(boolean opt){
		if(webViewClient instanceof HybridWebViewClient){
			((HybridWebViewClient)webViewClient).enableTakeDownload(opt);
		}
	}

	/**
	 * Can be called from any thread; the message is queued to the main-looper handler, or dropped
	 * if the handler is null.
	 */
	public void onMessage(int type, Object args) {
		if(mHandler!=null){
			Message msg = Message.obtain();
			msg.what = type;
			msg.obj = args;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Appends GlobalConfig's ttid only to http or https URLs whose host ends with a fixed suffix
	 * and that have no ttid yet. Example: a matching https URL ending in ?a=1 becomes
	 * ?a=1&ttid=<value>; a URL that already has ttid, or has another host or scheme, is returned
	 * unchanged.
	 */
	private String addTTID(String url){
		if (url == null)
			return null;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String protocol = uri.getScheme();
		if (host != null && host.endsWith("m.taobao.com")
				&& ("http".equals(protocol) || "https".equals(protocol))) {
			String ttid = uri.getQueryParameter("ttid");
			if (ttid == null) {
				Uri.Builder r = uri.buildUpon();
				r.appendQueryParameter("ttid", GlobalConfig.getInstance().getTtid());
				url = r.toString();
			}
		}
		return url;
	}
	
	/**
	 * Returning false for unknown codes lets the Handler's own handleMessage run for them.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		//这里result默认设置为true，如果没有消费，请显示的返回false
		boolean result = true;
		switch (msg.what) {
		case NOTIFY_PAGE_START:
			wvUIModel.showLoadingView();
			wvUIModel.switchNaviBar(AbstractNaviBar.STATE_LOADING);
			break;
		case NOTIFY_PAGE_FINISH:
			wvUIModel.hideLoadingView();
			wvUIModel.resetNaviBar();
			
			// Example: error at 10000 and finish at 13500 gives 3500 > 3000, so the error page is
			// hidden; a finish at 12000 keeps it.
			if((onErrorTime != 0) &&
					((System.currentTimeMillis() - onErrorTime) > 3000)){
				//如果onError距离现在3秒之久,此时会派发finish事件
				//将默认的错误页面给去掉
				wvUIModel.hideErrorPage();
			}
			break;
		case NOTIFY_PAGE_ERROR:
			// The error page is shown only when no page URL is known or the failing URL in msg.obj
			// equals the current one.
			String curl = this.getUrl();
			if(curl==null || curl.equals(msg.obj)){
				wvUIModel.loadErrorPage();
			}
			// Recorded even when the error page was not shown.
			onErrorTime = System.currentTimeMillis();
			wvUIModel.hideLoadingView();
			break;
		case NOTIFY_TIME_OUT:
			wvUIModel.hideLoadingView();
			break;
		case NOTIFY_SAVE_IMAGE_SUCCESS:
			Toast.makeText(context, "图片保存到相册成功", Toast.LENGTH_LONG).show();
			break;
		case NOTIFY_SAVE_IMAGE_FAIL:
			Toast.makeText(context, "图片保存到相册失败", Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	/**
	 * The API manager is paused on every version; the WebView's own onPause runs only on API 11
	 * and later, where it exists. onResume mirrors this.
	 */
	@TargetApi(11)
	@Override
	public void onPause() {
		if(jsApiManager!=null){
			jsApiManager.pause();
		}
		if(android.os.Build.VERSION.SDK_INT>=11){
			super.onPause();
		}
	}
	
	@TargetApi(11)
	@Override
	public void onResume() {
		if(jsApiManager!=null){
			jsApiManager.resume();
		}
		if(android.os.Build.VERSION.SDK_INT>=11){
			super.onResume();
		}
	}
	
	public Handler getWVHandler(){
		return mHandler;
	}
	
	public void setSupportDownload(boolean support){
		supportDownload = support;
	}
	
	/**
	 * Hands a download URL to whichever activity handles ACTION_VIEW for it, started as a new task
	 * because context need not be an activity; shows a toast when none matches, and does nothing
	 * when supportDownload is false.
	 */
	class DownloadStartListener implements DownloadListener {
		
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// 打印出DownloadList的相关URL
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "onDownloadStart url: " + url + " contentDisposition: " + contentDisposition + " mimetype: " + mimetype+" contentLength: "+contentLength);
			}
			if(!supportDownload){
				TaoLog.w(TAG, "DownloadListener is not support for webview.");
				return;
			}
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try{
				context.startActivity(intent);
			}catch(ActivityNotFoundException e){
				Toast.makeText(context, "对不起，您的设备找不到相应的程序", Toast.LENGTH_LONG).show();
				TaoLog.e(TAG, "DownloadListener not found activity to open url.");
			}
		}
	}
	
	protected WebViewClient webViewClient;
	protected WebChromeClient webChromeClient;
	/**
	 * Registers obj under key with the API manager; HybridViewController uses this to expose
	 * WVWebUrl.
	 */
	public void addJsObject(String key, Object obj){
		if(jsApiManager!=null){
			jsApiManager.addJsApi(key, obj);
		}
	}	
	
	public Object getJsObject(String key){
		return jsApiManager==null?null:jsApiManager.getJsApi(key);
	}
	
	/**
	 * popupClickListener acts only when the clicked view's tag equals the first entry.
	 */
	private String[] mPopupMenuTags = new String[] { "保存到相册" };
	
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mPopupMenuTags != null && mPopupMenuTags.length > 0  &&  
					mPopupMenuTags[0].equals(v.getTag())){
				// mHandler is passed so the save result can be posted back to handleMessage.
				ImageTool.saveImageToDCIM(context.getApplicationContext(), mImageUrl, mHandler);
				mPopupController.hide();
			}
		}
	};

}
