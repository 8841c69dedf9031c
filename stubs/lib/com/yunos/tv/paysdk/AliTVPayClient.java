// Stand-in for the TV pay SDK's AliTVPayClient (billing). No real pay service is reached: every
// payment ends unpaid ("未支付", getPayResult() false). Only a test's own call to setNextResultForTest
// can make the next payment end otherwise; nothing in the app, no setting and no date does. It tells
// no server of a payment: such a test marks the order paid on the backend stand-in itself.
package com.yunos.tv.paysdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayProcessEnd(result);
			}
		});
	}
}
