// Stand-in for the Taobao client's NativeWebView.UrlFilter: what a CommonSecurityWebView tells
// about its page (start, finish, error, each navigation) and where to go after a new login.
package com.taobao.tao.NativeWebView;

public interface UrlFilter {
	void onPageStarted(String url);

	void onPageFinished(String url);

	void onReceivedError(int errorCode, String failingUrl);

	/** True when the filter took the navigation over, so the web view does not load it. */
	boolean filtrate(String url);

	/** The URL to load after a login gave the new session id, or null for none. */
	String getRedirectUrl(String sid);
}
