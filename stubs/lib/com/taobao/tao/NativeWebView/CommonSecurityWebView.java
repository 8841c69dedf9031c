// Stand-in for the Taobao client's NativeWebView.CommonSecurityWebView: a WebView for pay pages.
// It tells its UrlFilter about page loads and navigations, and its SSL listener about certificate
// errors (-602 expired, -601 otherwise), which it never proceeds past.
package com.taobao.tao.NativeWebView;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.taobao.windvane.webview.HybridPlusWebviewSSLErrorListener;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * init, run by each constructor, enables JavaScript and DOM storage, turns off saved passwords and
 * installs the forwarding client. After destroy, loadUrl, resume and pause do nothing and
 * callbacks are dropped; a null filter lets every navigation load.
 */
public class CommonSecurityWebView extends WebView {
	private UrlFilter filter;
	private HybridPlusWebviewSSLErrorListener sslErrorListener;
	private boolean alive = true;

	public CommonSecurityWebView(Context context) {
		super(context);
		init();
	}

	public CommonSecurityWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonSecurityWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setSavePassword(false);
		setWebViewClient(new SecurityClient());
	}

	public void setFilter(UrlFilter filter) {
		this.filter = filter;
	}

	public void setSslErrorListener(HybridPlusWebviewSSLErrorListener listener) {
		this.sslErrorListener = listener;
	}

	public boolean isAlive() {
		return alive;
	}

	@Override
	public void loadUrl(String url) {
		if (alive) {
			super.loadUrl(url);
		}
	}

	public void resume() {
		if (alive) {
			onResume();
		}
	}

	public void pause() {
		if (alive) {
			onPause();
		}
	}

	@Override
	public void destroy() {
		alive = false;
		filter = null;
		sslErrorListener = null;
		super.destroy();
	}

	private class SecurityClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (filter != null) {
				filter.onPageStarted(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (filter != null) {
				filter.onPageFinished(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (filter != null) {
				filter.onReceivedError(errorCode, failingUrl);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return filter != null && filter.filtrate(url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
			if (sslErrorListener != null) {
				sslErrorListener.onError(error.getPrimaryError() == SslError.SSL_EXPIRED
						? HybridPlusWebviewSSLErrorListener.ERROR_CERT_EXPIRED
						: HybridPlusWebviewSSLErrorListener.ERROR_CERT_INVALID);
			}
		}
	}
}
