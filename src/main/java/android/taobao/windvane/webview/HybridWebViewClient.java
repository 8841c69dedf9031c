/*
 * Routes a HybridWebView's page lifecycle, navigation, resource loading and SSL callbacks into the
 * hybrid layer, casting the view to HybridWebView for most of them. Page start, finish and error
 * events go to the view through onMessage. Navigation either starts an outside activity for
 * mailto: and tel: links or defers to the optional UrlFilter. When CacheManager accepts a resource
 * URL, the resource is served through one of two cache paths chosen by enableTakeDownload.
 * currentUrl and isAppcacheEnabled are reset at each page start, updated while that page's
 * resources are intercepted and read when it finishes, so they follow the WebView's callback
 * order.
 */
package android.taobao.windvane.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.cache.WrapFileInfo;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.jsbridge.WVJsPatch;
import android.taobao.windvane.stat.UserTrackUtil;
import android.taobao.windvane.util.StorageMgr;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.taobao.windvane.view.SslDialog;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HybridWebViewClient extends WebViewClient {
	private static final String TAG = "HybridWebViewClient";
	/**
	 * Application对象
	 */
	protected Application context;
	/**
	 * Url过滤器
	 */
	protected UrlFilter filter = null;
	/**
	 * Set once at construction when the cache is on the SD card but the card check fails; while
	 * true, wrapperResponse skips the network fetch for expired or missing non-HTML resources and
	 * returns null.
	 */
	private boolean sdcardChanged = false;
	private SslDialog sslDialog;
    /**
     * Chooses the cache path in shouldInterceptRequest: true uses wrapperResponse, false uses
     * doubleDownResponse; defaults to true.
     */
    private boolean enableTakeDownload = true;
	/**
	 * Becomes true once any intercepted URL of the current page ends in .manifest; onPageFinished
	 * then drops that page's cache entry.
	 */
	private boolean isAppcacheEnabled = false;
	/**
	 * URL of the page last started; passed as parent URL to cache downloads and used as the key
	 * when the page's cache entry is removed.
	 */
	private String currentUrl = null;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public HybridWebViewClient(Context context) {
		// Keeps the application context, not the caller's; the cast assumes it is an Application.
		this.context = (Application)context.getApplicationContext();
		if (CacheManager.getInstance().isSDCard() && !StorageMgr.checkSDCard()) {
			sdcardChanged = true;
		}
	}
	
	@Override
	public void onLoadResource(final WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "onPageStarted:" + url);
		}
		// Resets per-page state before the new page's resources are intercepted, since
		// shouldInterceptRequest passes currentUrl as the parent of each request.
		isAppcacheEnabled = false;
		currentUrl = url;
		((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_START, null);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "onPageFinished:" + url);
		}
		((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_FINISH, null);
		// 执行js补丁
		WVJsPatch.getInstance().execute(view, url);
		// Runs only when the page requested a .manifest during this load; the removal uses
		// currentUrl, not the url passed in.
		if (isAppcacheEnabled) {
			CacheManager.getInstance().removeCache(currentUrl);
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "onReceivedError errorCode:" + errorCode + "; description:" + description + "; failingUrl:"
					+ failingUrl);
		}
		((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_ERROR, failingUrl);
		
		// 打点监控
		// -2(ERROR_HOST_LOOKUP)不用打点
        if(errorCode != ERROR_HOST_LOOKUP && CacheManager.getInstance().isLogEnabled()){
		    // Host lookup failures are not reported; other errors become an event only when
		    // CacheManager logging is on, with the error code as argument and a pipe-joined string
		    // of prefix, description and URL.
		    String params = "3.0.1|"+description+"|"+failingUrl;
		    UserTrackUtil.commitEvent(21042, String.valueOf(errorCode), null, params);
        }
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "shouldOverrideUrlLoading:" + url);
		}
		boolean result = false;
		// mailto: and tel: links are consumed (true) even when no activity can handle them;
		// NEW_TASK lets the start work when the view's context is not an Activity.
		if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 异常：手机没有电话或邮件功能
				TaoLog.e(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
			}
			result = true;
		} else {
			// 过滤器
			try {
				// A set filter decides the result outright and the timestamp below is skipped; if
				// doFilter throws, the error is logged and the URL loads normally with false.
				if(filter != null){
					return filter.doFilter(url);
				}
			} catch (Exception e) {
				TaoLog.e(TAG, "shouldOverrideUrlLoading: doFilter error, " +e.getMessage());
			}
			
			/*
			 * URL没有被过滤，设置当前页面加载时的时间戳
			 */
			if (view instanceof HybridWebView) {
				HybridWebView webview = (HybridWebView) view;
				// Marks when the WebView starts loading a URL it handles itself.
				webview.setLoadTimestamp(System.currentTimeMillis());
			}
		}
		
		return result;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (TaoLog.getLogStatus()) {
			TaoLog.v(TAG, "shouldInterceptRequest: start intercept, " + url);
		}
		WebResourceResponse response = null;
		/* 判断H5页面是否启用appcache */
		if (!isAppcacheEnabled && url.endsWith(".manifest")) {
			// The flag only goes from false to true here; onPageStarted clears it.
			isAppcacheEnabled = true;
		}
		
		/* 启用缓存时尝试从缓存返回资源，否则交给系统处理 */
		if (CacheManager.getInstance().isCacheEnabled(url)) {
            // A null response from either cache path falls through to the default WebViewClient
            // behavior.
            if(enableTakeDownload) {
                response = wrapperResponse(view, url, currentUrl);
			}else{
                response = doubleDownResponse(url, currentUrl);
            }
            if(response != null){
                return response;
            }
        }
        response = super.shouldInterceptRequest(view, url);
        return response;
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private WebResourceResponse doubleDownResponse(String url, String parentUrl) {
        // Serves only a fresh cache hit; on a miss or expired entry it hands the stale entry,
        // possibly null, to downloadResource and returns null, so this request is not served from
        // the cache.
        WebResourceResponse response = null;
        //从缓存队列中获取文件
		WrapFileInfo fInfo = CacheManager.getInstance().getFromCache(url);
        //缓存命中直接使用
		if(fInfo != null && !fInfo.isExpired()){
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "doubleDownResponse hit url. url: " + url);
			}
			response = new WebResourceResponse(fInfo.getMimeType(), fInfo.getEncoding(), fInfo.inputStream);
		}else{
			//2次下载这种
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "doubleDownResponse cache not exist or expired. url: " + url);
			}
			CacheManager.getInstance().downloadResource(url, fInfo, parentUrl);
		}
		
		return response;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private WebResourceResponse wrapperResponse(WebView view, String url, String parentUrl) {
        WebResourceResponse response = null;
		WrapFileInfo fInfo = CacheManager.getInstance().getFromCache(url);
		
		// HTML pages are always handed to downloadResource and served from any cached copy, even
		// an expired one; other resources are served only when fresh, otherwise fetched through
		// syncGetFromCache.
		boolean isPage = WVUrlUtil.isHtml(url);
		if (isPage) {
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "wrapperResponse is html, check and update in background. url: " + url);
			}
			// 异步更新页面资源
			CacheManager.getInstance().downloadResource(url, fInfo, parentUrl);
			// 页面资源，如果有命中缓存，则返回Response，如果没有，则也请求资源
			if (fInfo != null) {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "wrapperResponse is html, hit cache. url: " + url);
				}
				// An expired page copy is still returned here; the downloadResource call above is
				// what updates it.
				response = new WebResourceResponse(fInfo.getMimeType(), fInfo.getEncoding(), fInfo.inputStream);
			}
		}else{
			//缓存命中，且缓存未过期，则直接返回Response
			if (fInfo != null && !fInfo.isExpired()) {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG, "wrapperResponse hit cache. url: " + url);
				}
				response = new WebResourceResponse(fInfo.getMimeType(), fInfo.getEncoding(), fInfo.inputStream);
			} else {
				if (TaoLog.getLogStatus()) {
					TaoLog.d(TAG,
							"wrapperResponse cache not exist or expired, sync from network. url: " + url);
				}
				if (!sdcardChanged) {
					// Passes the stale entry, the page URL and the HybridWebView's handler to the
					// cache manager, and serves the result within this callback.
					WrapFileInfo wrapInfo = CacheManager.getInstance().syncGetFromCache(url, fInfo, parentUrl, ((HybridWebView) view).getWVHandler());
					// MimeType不为空时返回Response，否则返回空，由系统直接请求URL。
					if (!TextUtils.isEmpty(wrapInfo.getMimeType())) {
						response = new WebResourceResponse(wrapInfo.getMimeType(), wrapInfo.getEncoding(), wrapInfo.inputStream);
					}
				} else {
					response = null;
				}
			}
		}
		return response;
    }

    /**
	 * SSL认证失败处理
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		TaoLog.w(TAG, "onReceivedSslError");
		// The dialog needs an Activity; a root view with any other context gets the default
		// handling, which cancels the load.
		if (view.getRootView().getContext() instanceof Activity) {
			final Activity act = (Activity) view.getRootView().getContext();
			// The button listeners read the sslDialog field when clicked, so they act on whichever
			// dialog was created last; each resolves the handler and then dismisses.
			sslDialog = new SslDialog(act, "警告", "您访问的网址的安全证书不受信任，是否继续?",
					handler, view.getUrl());
			// 继续
			sslDialog.setPositiveButton(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sslDialog.proceed();
					dialog.dismiss();
				}
			});
			// 取消
			sslDialog.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sslDialog.cancel();
					dialog.dismiss();
				}
			});
			sslDialog.show();
		} else {
			super.onReceivedSslError(view, handler, error);
		}
	}
	
	/**
	 * 设置跳转的URL过滤器
	 * 
	 * @param filter
	 */
	public void setUrlFilter(UrlFilter filter) {
		// Null leaves every URL other than mailto: and tel: to load in the WebView.
		this.filter = filter;
	}
	
    /**
	 * 是否同时启用拦截下载资源和不拦截情况同时下载的标志<br/>
	 * true&nbsp;&nbsp;&nbsp;使用拦截下载<br/>
	 * false&nbsp;&nbsp;同时不拦截下载<br/>
	 * @param enable
	 */
    public void enableTakeDownload(boolean enable) {
        // Read on each intercepted request, so changing it mid-page affects only later resources.
        enableTakeDownload = enable;
    }

}
