package android.taobao.windvane.webview;

import android.content.Context;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.api.WVWebUrl;
import android.taobao.windvane.view.AbstractNaviBar;
import android.taobao.windvane.view.WebNaviBar;
import android.taobao.windvane.view.pullrefresh.PullToRefreshBase;
import android.taobao.windvane.view.pullrefresh.PullToRefreshWebView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * HybridViewController hosts a HybridWebView in a vertical layout, optionally wrapped
 * in a pull-to-refresh view and followed by a navigation bar.
 * <br>
 * The view is created on first use if {@link #init(ParamsParcelable)} was not called.
 */
public class HybridViewController extends LinearLayout {
	
	protected HybridWebView mWebView;
	protected boolean isInited = false;
	protected Context mContext;


	public HybridViewController(Context context) {
		super(context);
		mContext = context;
	}

	public HybridViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public HybridViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * You can define some behavior in ParamsParcelable.
	 * 
	 * @param params the ParamsParcelable defines behavior of the views and js-bridge.
	 */
	public void init(ParamsParcelable params){
		// Params only apply before first use. Any loading or setter call before this builds the
		// view with default params, and later init calls are then ignored.
		if(!isInited){
			initView(params);
		}
	}
	
	private void initView(ParamsParcelable params){
		this.setOrientation(LinearLayout.VERTICAL);
		if(params==null){
			params = new ParamsParcelable();
		}
		View webView;
		if(params.isSupportPullRefresh()){
			PullToRefreshWebView pullWebview = new PullToRefreshWebView(mContext, PullToRefreshBase.Mode.PULL_FROM_START, PullToRefreshBase.AnimationStyle.FLIP);
			webView = pullWebview;
			mWebView = pullWebview.getRefreshableView();
		}else{
			RelativeLayout rl = new RelativeLayout(mContext);
			webView = rl;
			mWebView = new HybridWebView(mContext);
			rl.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		
		// Height 0 with weight 1 makes the web view fill the height left over by views appended
		// after it, such as the navigation bar, which therefore sits below it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		webView.setLayoutParams(lp);
		this.addView(webView);
		this.initWithParams(params);
		// Set only after building succeeds, so a failure part-way leaves the controller
		// uninitialised and a later call builds again.
		isInited = true;
	}
	
	protected void initWithParams(ParamsParcelable params){
		if(params.isNavBarEnabled()){
			WebNaviBar nb = new WebNaviBar(mContext,mWebView);
			this.addView(nb);
			mWebView.getWvUIModel().setNaviBar(nb);
		}
		if(params.isShowLoading()){
			mWebView.getWvUIModel().enableShowLoading();
		}
		// This goes through the WVJsBridge instance rather than this view, and this class never
		// switches it back on.
		if(!params.isJsbridgeEnabled()){
			WVJsBridge.getInstance().setEnabled(false);
		}
	}

	/**
	 * Load the given url, initializing the view first if needed.
	 * 
	 * @param url the url to load.
	 */
	public void loadUrl(String url){
		if(!isInited){
			initView(null);
		}
		mWebView.loadUrl(url);
	}
	
	public void loadUrl(String url,byte[] postData){
		if(!isInited){
			initView(null);
		}
		// A null or empty body falls back to a plain GET load instead of a POST.
		if(postData==null || postData.length==0){
			mWebView.loadUrl(url);
		}else{
			mWebView.postUrl(url, postData);
		}
	}
	

	/**
	 * Get the WebView contained in HybridViewController.
	 * 
	 * @return HybridWebView the contained HybridWebView instance
	 */
	public HybridWebView getWebview(){
		if(!isInited){
			initView(null);
		}
		return mWebView;
	}
	

	/**
	 * set a self-defined error page.
	 * 
	 * @param view the self-defined error page 
	 */
	public void setErrorView(View view){
		if(!isInited){
			initView(null);
		}
		mWebView.getWvUIModel().setErrorView(view);
	}

	/**
	 * set a self-defined loading page.
	 * 
	 * @param view the self-defined loading page 
	 */
	public void setLoadingView(View view){
		if(!isInited){
			initView(null);
		}
		mWebView.getWvUIModel().setLoadingView(view);
	}
	
	public void setNaviBar(AbstractNaviBar view){
		if(!isInited){
			initView(null);
		}
		// Appended after the web view, so it lands below it. If params already added a WebNaviBar,
		// both bars are present.
		this.addView(view);
		mWebView.getWvUIModel().setNaviBar(view);
	}
	
	public void setUrlFilter(UrlFilter urlFilter){
		if(!isInited){
			initView(null);
		}
		mWebView.setUrlFilter(urlFilter);
		// The same filter is also exposed to page script under the name "WVWebUrl".
		mWebView.addJsObject("WVWebUrl", new WVWebUrl(urlFilter));
	}
	
	public void destroy(){
		if(isInited){
			// Children are removed before the web view is destroyed, so it is detached at that
			// point.
			this.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		mContext = null;
	}
}
