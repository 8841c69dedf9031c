// Stand-in for the TV pay SDK's AliTVPayClient (billing). No real pay service is reached: every
// payment ends unpaid ("未支付", getPayResult() false). Only a test's own call to setNextResultForTest
// can make the next payment end otherwise; nothing in the app, no setting and no date does. A payment
// that ends paid is told to the seller's server first, as the pay service does: GET /alipay/notify
// ?trade_no=<orderNo> on the host of the app's pay page (its string alipay_pay_url).
package com.yunos.tv.paysdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliTVPayClient {
	private static final String UNPAID_FEEDBACK = "未支付";

	private static AliTVPayResult sNextResultForTest;

	public interface IPayCallback {
		public void onPayProcessEnd(AliTVPayResult result);
	}

	/**
	 * For tests only: the next aliTVPay call (of any client) ends with this result, once; later
	 * calls end unpaid again.
	 */
	public static synchronized void setNextResultForTest(boolean paid, String feedback) {
		sNextResultForTest = new AliTVPayResult(paid, feedback);
	}

	private static synchronized AliTVPayResult takeResult() {
		AliTVPayResult result = sNextResultForTest;
		sNextResultForTest = null;
		return result != null ? result : new AliTVPayResult(false, UNPAID_FEEDBACK);
	}

	/**
	 * Pays the order in payInfo ("orderNo=..&subject=..&price=..&orderType=.."). The outcome
	 * reaches callback.onPayProcessEnd on the main thread, after this call returns.
	 */
	public void aliTVPay(Activity activity, String payInfo, String sign, Bundle params, final IPayCallback callback)
			throws RemoteException {
		final AliTVPayResult result = takeResult();
		final Runnable report = new Runnable() {
			@Override
			public void run() {
				callback.onPayProcessEnd(result);
			}
		};
		if (!result.getPayResult()) {
			new Handler(Looper.getMainLooper()).post(report);
			return;
		}
		final String notifyUrl = notifyUrl(activity, payInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifySeller(notifyUrl);
				new Handler(Looper.getMainLooper()).post(report);
			}
		}, "AliTVPay-notify").start();
	}

	/** The seller's notify address for the trades in payInfo, or null when the app names no pay page. */
	private static String notifyUrl(Activity activity, String payInfo) {
		int id = activity.getResources().getIdentifier("alipay_pay_url", "string", activity.getPackageName());
		String tradeNo = Uri.parse("pay://trade?" + payInfo).getQueryParameter("orderNo");
		if (id == 0 || tradeNo == null) {
			return null;
		}
		Uri page = Uri.parse(activity.getString(id));
		return page.getScheme() + "://" + page.getEncodedAuthority() + "/alipay/notify?trade_no=" + Uri.encode(tradeNo);
	}

	private static void notifySeller(String url) {
		if (url == null) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			Log.i("AliTVPayClient", "notify " + url + ": " + conn.getResponseCode());
			conn.disconnect();
		} catch (IOException e) {
			Log.w("AliTVPayClient", "notify " + url + " failed: " + e);
		}
	}
}
