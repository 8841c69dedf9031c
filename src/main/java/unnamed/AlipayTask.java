/*
 * Drives one payment: getInstance stores the payment parameters on a lazily created shared
 * instance, and pay() then chooses between a subclass's in-app payment (trade number plus sid) and
 * launching AlipayActivity with a payment URL. The trade number and sid come from the parameters
 * or, failing that, are parsed out of the parameter URL and written back onto the parameters.
 * startAlipayActivity builds a URL when none is set, launches the activity and then calls reset,
 * so the next getInstance makes a fresh instance. A failure on the in-app path sends message 6 to
 * the parameter handler and sets the fetched config's switch to 2.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taobao.tao.AlipayActivity;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.util.TaoHelper;
import com.taobao.tao.util.TaoUrlConfig;
import com.yunos.dd.R;

abstract public class AlipayTask
{
	/**
	 * Each getInstance call overwrites the parameters held by this one shared object.
	 */
	private static AlipayTask instance;

	public static void setStatus(int t)
	{
		status = t;
	}

	public static AlipayTask getInstance(PaymentPage param)
	{
		// The concrete subclass is created only on first use, or again after reset has cleared it.
		if (instance == null)
			instance = new PaymentTaskImpl();
		instance.setParam(param);
		return instance;
	}

	/**
	 * 支付参数
	 */
	protected PaymentPage param;
	protected SwitchConfig switchConfig;
	private static int status = 2;

	protected void setParam(PaymentPage param)
	{
		this.param = param;
	}

	protected void clearParam()
	{
		this.param = null;
	}

	public static void reset()
	{
		if (instance != null)
		{
			// Clearing param before dropping the reference means any caller still holding the old
			// instance sees null parameters.
			instance.clearParam();
			instance = null;
		}
	}

	public void pay()
	{
		// Resolved before the config check, so the parsed sid and trade number are written onto
		// param on every path.
		String[] tradeIdandSid = getTradeIdAndSid(param);
		switchConfig = RemoteConfigSyncer.getConfig();
		// Only payflow switch values 0 and 1 try the in-app payment path. A null config or any
		// other value falls back to the Alipay activity.
		if (switchConfig != null && (switchConfig.payFlowSwitch == 0 || switchConfig.payFlowSwitch == 1))
		{
			// isWapAlipay forces the activity even when the switch allows the in-app path.
			if (TaoApplication.isWapAlipay)
			{
				startAlipayActivity();
			}
			else
			{
				try
				{
					// Slot 1 is always filled with at least "", but slot 0 stays null when neither
					// a trade number nor a URL is set; length() then throws and the catch below
					// sends the failure message.
					if (tradeIdandSid != null && tradeIdandSid[0].length() >= 1 && tradeIdandSid[1].length() >= 1)
					{
						payWithTradeInfo(tradeIdandSid[0],tradeIdandSid[1]);
					}
					else
					{
						startAlipayActivity();
					}
				}
				catch (Exception e)
				{
					sendFailMsg();
				}
			}
		}
		else
		{
			startAlipayActivity();
		}
	}
	
	/**
	 * Returns {tradeNo, sid}. An explicit trade number wins; otherwise the values after "s_id="
	 * and "alipay_trade_no=" in the URL are taken up to the next "&", so
	 * "...?s_id=ab&alipay_trade_no=123" gives sid "ab" and trade number "123". Missing keys yield
	 * "" and are still stored on param.
	 */
	protected String[] getTradeIdAndSid(PaymentPage param)
	{
		String[] result = new String[2];
		if (param.getAlipayTradeNo() != null && !"".equals(param.getAlipayTradeNo()))
			result[0] = param.getAlipayTradeNo();
		else if(param.getUrl()!= null && !"".equals(param.getUrl()))
		{
			String sid = "";
			String tradeno ="";
			String url = param.getUrl();
			// The offsets 5 and 16 below skip the keys "s_id=" and "alipay_trade_no=".
			int index = url.indexOf("s_id=");
			if(index != -1)
			{
				int index2 = url.indexOf("&", index);
				if(index2 != -1)
					sid = url.substring(index+5,index2);
				else
					sid = url.substring(index+5, url.length());
			}
			index = url.indexOf("alipay_trade_no=");
			if(index != -1)
			{
				int index2 = url.indexOf("&", index);
				if(index2 != -1)
					tradeno = url.substring(index+16,index2);
				else
					tradeno = url.substring(index+16, url.length());
			}
			param.setSid(sid);
			param.setAlipayTradeNo(tradeno);
			result[0] = tradeno;
			result[1] = sid;
		}
		// After URL parsing param's sid equals the parsed one, so this only changes the result
		// when an explicit trade number was given.
		if (param.getSid() != null && !"".equals(param.getSid()))
			result[1] = param.getSid();
		else
		{
			result[1] = "";
		}
		return result;
	}
	
	protected abstract void payWithTradeInfo(String tradeNo,String sid);

	/**
	 * Uses message code 6 on the caller's handler. switchConfig must be non-null here, which pay()
	 * ensures before it can reach this path.
	 */
	protected void sendFailMsg()
	{
		Message msg = Message.obtain();
		msg.what = 6;
		msg.obj = "";
		param.getHandler().sendMessage(msg);
		// A switch of 2 fails the check in pay(), so a later pay() that reads this same config
		// object goes straight to the activity.
		switchConfig.payFlowSwitch = 2;
	}

	/**
	 * 启动alipay activity
	 */
	protected void startAlipayActivity()
	{
		// With no URL set, one is built from the trade number and sid. A trade number containing
		// ";" is a combined payment: "a;b;c" becomes "a,b,c" and goes to the batch pay URL with
		// trade_nos, s_id and ttid; otherwise the single pay URL resource gets the trade number
		// and s_id appended.
		String url = param.getUrl();
		if (url == null || "".equals(url))
		{
			boolean isHebing = false;
			String tradeNum = param.getAlipayTradeNo();
			String tn = tradeNum;
			// indexOf > 0 means a ";" in the first position does not count as a combined payment.
			if (tradeNum != null && tradeNum.indexOf(";") > 0)
			{
				isHebing = true;
				String[] nums = tradeNum.split(";");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < nums.length; i++)
				{
					sb.append(nums[i]);
					if (i < nums.length - 1)
						sb.append(",");
				}
				tn = sb.toString();
			}
			if (isHebing)
			{
				url = new StringBuilder(String.valueOf(TaoUrlConfig.getServiceUrl(R.string.alipay_batch_pay_url))).append("?trade_nos=").append(tn)
						.append("&s_id=").append(param.getSid()).append("&ttid=").append(TaoHelper.getTTID()).toString();
			}
			else
			{
				url = new StringBuilder(String.valueOf(param.getContext().getResources().getString(R.string.alipay_pay_url))).append(param.getAlipayTradeNo())
						.append("&s_id=").append(param.getSid()).toString();
			}
			// Stored back so param holds the URL that was actually launched.
			param.setUrl(url);
		}
		Bundle bundle = new Bundle();
		bundle.putString("alipay_url", url);
		ActivityLauncher.launch(AlipayActivity.class, bundle);
		// After this the shared instance and its parameters are gone; param must not be used past
		// this point.
		reset();
	}

	/**
	 * 获取 activity
	 */
	protected Activity getActivity()
	{
		return param.getContext();
	}

	/**
	 * 获取handler
	 */
	protected Handler getHandler()
	{
		return param.getHandler();
	}
}
