// Stand-in for the Taobao client's NativeWebView.AlipayUrlFilter: reports the pay page's loading
// to its handler as 1011 (started), 1012 (finished) and 1013 (failed, arg1 = error code); only
// http(s) pages load, other schemes (app links of the pay service) are refused. It never reports a
// payment, and has no redirect after a login.
package com.taobao.tao.NativeWebView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AlipayUrlFilter implements UrlFilter {
	public static final int PAGE_STARTED = 1011;
	public static final int PAGE_FINISHED = 1012;
	public static final int PAGE_ERROR = 1013;

	private final Handler handler;
	private final Context context;

	public AlipayUrlFilter(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onPageStarted(String url) {
		handler.sendEmptyMessage(PAGE_STARTED);
	}

	@Override
	public void onPageFinished(String url) {
		handler.sendEmptyMessage(PAGE_FINISHED);
	}

	@Override
	public void onReceivedError(int errorCode, String failingUrl) {
		Message msg = handler.obtainMessage(PAGE_ERROR);
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	@Override
	public boolean filtrate(String url) {
		boolean web = url != null && (url.startsWith("http://") || url.startsWith("https://"));
		if (!web) {
			Log.w("AlipayUrlFilter", "refused " + url + " in " + context.getPackageName());
		}
		return !web;
	}

	@Override
	public String getRedirectUrl(String sid) {
		return null;
	}
}
