// Stand-in for the TV pay SDK's AliTVPayResult: the outcome of one AliTVPayClient.aliTVPay call.
package com.yunos.tv.paysdk;

public class AliTVPayResult {
	private final boolean mPaid;
	private final String mFeedback;

	public AliTVPayResult(boolean paid, String feedback) {
		mPaid = paid;
		mFeedback = feedback;
	}

	/** True only when the payment was made. */
	public boolean getPayResult() {
		return mPaid;
	}

	/** The pay service's message about the outcome. */
	public String getPayFeedback() {
		return mFeedback;
	}
}
