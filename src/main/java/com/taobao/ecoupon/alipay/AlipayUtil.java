/*
 * Starts an in-app payment and hands its result to one caller-supplied AlipayCallback. pay stores
 * the callback in static state and creates a main-thread Handler, and startPay copies a PayParam
 * into a PaymentPage that AlipayTask runs. Results come back in one of two ways: as Handler
 * messages whose string payload parseResult reads, or through handleResult with an Intent carrying
 * resultStatus and memo extras. Both paths reset AlipayTask and treat status "9000" as success.
 * Because pendingCallback and paying are static, only one payment is tracked at a time.
 */
package com.taobao.ecoupon.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.taobao.tao.util.Constants;

import java.math.BigDecimal;

import unnamed.AlipayTask;
import unnamed.PaymentPage;
import unnamed.ProgressHelper;

/**
 * 支付宝手机app支付辅助类
 * 
 */
public class AlipayUtil {
	/**
	 * Shared by pay, the Handler and handleResult; each pay call replaces any earlier callback.
	 */
	private static AlipayCallback pendingCallback;
	/**
	 * handleResult reports only while this is true, and it sets the flag back to false when it
	 * does.
	 */
	public static boolean paying = false;

	/**
	 * 用来封装支付宝支付所需的参数
	 * 
	 */
	public static class PayParam {
		private String notifyUrl = "";
		private String subject = "";
		/**
		 * Yuan times 100, truncated toward zero by setPrice.
		 */
		private long amountFen = 0;// 以分为单位
		private String tradeToken;
		private String[] tradeNos;

		public PayParam(String tradeNo, String token) {
			this(new String[] { tradeNo }, token);
		}

		public PayParam(String[] tradeNos, String token) {
			this.tradeNos = tradeNos;
			this.tradeToken = token;
		}

		public void setNotifyUrl(String notifyUrl) {
			this.notifyUrl = notifyUrl;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		/**
		 * 返回分为单位支付的数量
		 */
		public long getAmountFen() {
			return amountFen;
		}

		/**
		 * price是以元为单位的价格，转换为分保存，无法解析时为0
		 * 
		 * @param price
		 */
		public void setPrice(String price) {
			// Example: "12.34" gives 1234 and "0.015" gives 1. Null or unparsable text throws
			// inside the try, so amountFen becomes 0.
			try {
				BigDecimal mPrice = new BigDecimal(price);
				this.amountFen = mPrice.multiply(new BigDecimal(100))
						.longValue();
			} catch (Exception e) {
				this.amountFen = 0L;
			}
		}
	}

	public interface AlipayCallback {
		void onSuccess(String message);

		void onFailure(String resultCode, String message);
	}

  static class PayResult {
    private boolean success = false;
    /**
     * These defaults remain when the result string is empty or lacks these fields, so the caller
     * sees a failure with code -1000.
     */
    private String resultStatus = "-1000";//9000 = 支付成功
    private String memo = "支付失败";
    private PayResult() {}
  }

	public final static void pay(Activity activity, PayParam param,
			AlipayCallback cb) {
		if (activity == null || param == null)
			return;
		// Stored before startPay so that a result arriving on the Handler finds the callback.
		pendingCallback = cb;
		Handler handler = createHandler();
		ProgressHelper loading = new ProgressHelper(activity);
		loading.showPayingMessage();
		startPay(activity, param, handler);
		loading.dismissDialog();
	}

	/*
	 * 处理支付宝返回的支付结果，仅在paying为true且有回调时通知回调
	 */
	public final static void handleResult(Intent intent) {
		AlipayTask.reset();
		// A result that arrives with no payment flagged or no callback is dropped, though
		// AlipayTask has already been reset.
		if (!paying || pendingCallback == null) {
			return;
		}
		// Cleared before notifying, so a repeated call for the same result returns early.
		paying = false;
		if (intent == null) {
			pendingCallback.onFailure("-1000", "支付失败");
		} else {
			String status = intent.getStringExtra("resultStatus");
			String msg = intent.getStringExtra("memo");
			TaoLog.Logd("AlipayUtilForReuslt", "status:" + status + " memo:"
					+ msg);

			if ("9000".equals(status)) {// 支付宝手机支付成功
				pendingCallback.onSuccess(msg);
			} else {
				pendingCallback.onFailure(status, msg);
			}
		}
		pendingCallback = null;
	}

	/**
	 * 解析alipay返回的字符串
	 * 
	 * @param payResult
	 */
	private final static PayResult parseResult(String payResult) {
		PayResult ret = new PayResult();
		if (!TextUtils.isEmpty(payResult)) {
			String status = Constants.getMidStr(payResult, "resultStatus={", "}");
			String momo = Constants.getMidStr(payResult, "memo={", "}");
			if (!TextUtils.isEmpty(momo)) {
				ret.memo = momo;
			}
			if (!TextUtils.isEmpty(status)) {
				ret.resultStatus = status;
			}
			// Success needs exactly "9000". Any other status, such as "6001", goes to onFailure
			// with that code and the memo.
			if ("9000".equals(status)) {// 支付成功
				ret.success = true;
			}
		}
		return ret;
	}
	
	private static Handler createHandler() {
		// Bound to the main looper, so callbacks run on the UI thread whatever thread posts the
		// message.
		Handler handler = new Handler(
				Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message codes 2 and 6 are handled the same way. msg.obj must be a String or
				// null, and other codes are ignored.
				case 2:
					{
					AlipayTask.reset();
					if (pendingCallback != null) {
						PayResult reuslt = parseResult((String) msg.obj);
						if (reuslt.success) {
							pendingCallback.onSuccess(reuslt.memo);
						} else {
							pendingCallback.onFailure(reuslt.resultStatus, reuslt.memo);
						}
					}
					}
					break;
				case 6:
					AlipayTask.reset();
					if (pendingCallback != null) {
						PayResult reuslt = parseResult((String) msg.obj);
						if (reuslt.success) {
							pendingCallback.onSuccess(reuslt.memo);
						} else {
							pendingCallback.onFailure(reuslt.resultStatus, reuslt.memo);
						}
					}
					break;
				}
			};
		};
		return handler;
	}

	// #################################pay的能力型方法

	private static boolean startPay(Activity activity, PayParam ddtParam, Handler handler) {
		PaymentPage param = new PaymentPage(activity, handler);
		param.setUrl(ddtParam.notifyUrl);
		param.setTitle(ddtParam.getSubject());
		param.setPrice(ddtParam.getAmountFen());
		StringBuilder tradeno = new StringBuilder();
		// Trade numbers are joined with ";", so {"A","B"} becomes "A;B". A null array sends an
		// empty string.
		if (ddtParam.tradeNos != null) {
			for (int i = 0; i < ddtParam.tradeNos.length; i++) {
				if (tradeno.length() > 0) {
					tradeno.append(";");
				}
				tradeno.append(ddtParam.tradeNos[i]);
			}
		}
		param.setAlipayTradeNo(tradeno.toString());
		param.setSid(ddtParam.tradeToken);

		// 调用支付宝app支付服务
		AlipayTask apipay = AlipayTask.getInstance(param);
		apipay.pay();
		return true;
	}

}
