/*
 * Sends a trade to the TV payment client and relays the outcome to the task's handler as a status
 * string. payWithTradeInfo builds the order string from the trade IDs plus the title and price in
 * param. onPayProcessEnd turns the client's callback into a handler message.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.yunos.tv.paysdk.AliTVPayClient;
import com.yunos.tv.paysdk.AliTVPayResult;

public class PaymentTaskImpl extends AlipayTask implements AliTVPayClient.IPayCallback {

	@Override
	protected void payWithTradeInfo(String tradeIds, String sid) {
		String subject = param.getTitle();
		long price = param.getPrice();
		OrderInfo orderInfo = new OrderInfo();
		// With trade IDs "123", title "Meal" and price 500 this gives
		// orderNo=123&subject=Meal&price=500&orderType=trade; values are not URL-encoded.
		orderInfo.setOrder("orderNo=" + tradeIds + "&subject=" + subject + "&price=" + price + "&orderType=trade");
		String payInfo = orderInfo.getOrder();
		String sign = orderInfo.getSign();
		Bundle paramBundle = new Bundle();
		paramBundle.putString("provider", "alipay");
		AliTVPayClient payClient = new AliTVPayClient();
		try {
			// A RemoteException is only printed, and no result message is sent.
			payClient.aliTVPay(getActivity(), payInfo, sign, paramBundle, this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPayProcessEnd(AliTVPayResult result) {
		Message msg = getHandler().obtainMessage();
		// A null result is posted with what 6 and status -9000. A non-null result uses what 2,
		// with status 9000 and the client's feedback as memo on success, or -9000 otherwise.
		if (result == null) {
			msg.what = 6;
			msg.obj = "resultStatus={-9000};memo={支付失败}";	
		}else {
			msg.what = 2;
			if (result.getPayResult()) {
				msg.obj = "resultStatus={9000};" + "memo={" + result.getPayFeedback() + "}";
			} else {
				msg.obj = "resultStatus={-9000};memo={支付失败}";
			}
		}
		getHandler().sendMessage(msg);
	}

}
