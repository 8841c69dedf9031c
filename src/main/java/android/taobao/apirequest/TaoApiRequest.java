/*
 * Builds signed API request URLs: query parameters live in the inherited params map, while data
 * parameters are collected separately and folded into one JSON "data" parameter. The
 * generalRequestUrl overloads all lead to the six-argument version. It adds device and channel
 * parameters, then either a timestamp and signature (pun without big pipe) or a caller time and
 * appKey (big pipe), removes internal keys and hands off to the base class. doSign chooses between
 * a pluggable ISign signer and the appSecret signature. init must run first so imei and imsi are
 * set.
 */
package android.taobao.apirequest;

import android.content.Context;
import android.content.ContextWrapper;
import android.taobao.common.SDKConfig;
import android.taobao.common.SDKConstants;
import android.taobao.common.TaoSDK;
import android.taobao.common.i.ISign;
import android.taobao.deviceid.DeviceIDManager;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoApiSign;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.taobao.securityjni.SecBody;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.TimeProvider;

public class TaoApiRequest extends ApiRequest {
	
	/**
	 * Shared by every instance and added to every request; null until init runs.
	 */
	private static String imei;
	private static String imsi;
	private static ISign mSign = null;
	protected HashMap<String, String> dataParams;
	
	
	public static void init(Context c)
	{
		imei = PhoneInfo.getImei(c);
		imsi = PhoneInfo.getImsi(c);
	}
	
	public TaoApiRequest() {
		super();
		dataParams = new HashMap<String, String>();
	}

	/**
	 * Each element must be a Map.Entry with String key and value, as entrySet().toArray() yields;
	 * anything else throws ClassCastException.
	 */
	public void addParams(Object[] paramArray) {
		if (paramArray != null) {
			for (int i = 0; i < paramArray.length; i++) {
				addParams((String) ((Map.Entry) paramArray[i]).getKey(),
						(String) ((Map.Entry) paramArray[i]).getValue());
			}
		}
	}

	/**
	 * 添加data参数 key=>value
	 */
	public void addDataParam(Object[] paramArray) {
		if (paramArray != null) {
			for (int i = 0; i < paramArray.length; i++) {
				addDataParam((String) ((Map.Entry) paramArray[i]).getKey(),
						(String) ((Map.Entry) paramArray[i]).getValue());
			}
		}
	}

	/**
	 * 添加dataparams
	 */
	public void addDataParam(Map<String, String> params) {
		if (params != null) {
			addDataParam(params.entrySet().toArray());
		}
	}

	/**
	 * A null name or value is dropped; an existing name is replaced.
	 */
	public void addDataParam(String name, String value) {
		if (name != null && value != null) {
			dataParams.put(name, value);
		}
	}

	// 重置
	public void resetParams() {
		params.clear();
		dataParams.clear();
	}

	/**
	 * 生成请求url
	 */
	public String generalRequestUrl(boolean bNeedWua, String request) {
		// Defaults to a signed, non-big-pipe request with time 0.
		return generalRequestUrl(request, true, false, 0, bNeedWua);
	}

	public String generalRequestUrl(boolean bNeedWua, String request,
			boolean bpun) {
		return generalRequestUrl(request, bpun, false, 0, bNeedWua);
	}

	public String generalRequestUrl(boolean bNeedWua, String request,
			boolean bpun, String ttid) {
		return generalRequestUrl(request, bpun, false, 0, bNeedWua, ttid);
	}

	@Override
	public String generalRequestUrl(String request) {
		return generalRequestUrl(request, true);
	}

	public String generalRequestUrl(String request, boolean pun) {
		return generalRequestUrl(request, pun, false, 0 , false);
	}

	private void _addParamTo(String key, String value,
			final HashMap<String, String> t_params) {
		if (key != null && value != null)
		{
			t_params.put(key, value);
		}
	}

	/**
	 * Returns the signature, or null when there is neither a signer nor a global appSecret. With a
	 * signer but no appSecret the signer's value is returned as is. With both, the appSecret
	 * signature is also computed and preferred when non-empty, otherwise the signer's; a missing
	 * or differing value is logged and reported. appSecret is put into t_params, and the caller
	 * removes it before building the URL.
	 */
	String doSign(String request, final HashMap<String, String> t_params) {
		String result = null;
		String api = t_params.get("api");
		TaoSDK.waitInit();
		if (mSign != null) {
			String customSign = mSign.getSign(t_params);
			if(TextUtils.isEmpty(SDKConfig.getInstance().getGlobalAppSecret()))
			{
				return customSign;
			}
			_addParamTo("appSecret",SDKConfig.getInstance().getGlobalAppSecret(), t_params);
			String oldSign = TaoApiSign.getSign(t_params);
			String logInfo = null;
			if (TextUtils.isEmpty(customSign) && TextUtils.isEmpty(oldSign)) {
				logInfo = "api=" + api + "  two signs value are null ";
			} else {
				if (TextUtils.isEmpty(customSign)) {
					logInfo = "api=" + api + " customSign is null --- oldSign=="
							+ oldSign;
					result = oldSign;
				} else if (TextUtils.isEmpty(oldSign)) {
					logInfo = "api=" + api + " old sign is null --- customSign=="
							+ customSign;
					result = customSign;
				} else {
					// Two different non-empty signatures are only reported; oldSign is still
					// returned.
					if (!oldSign.equals(customSign)) {
						logInfo = "  customSign != old sign  api=" + api
								+ "----customSign==" + customSign
								+ "---old Sign==" + oldSign;
					}
					result = oldSign;
				}
			}
			if (!TextUtils.isEmpty(logInfo)) {
				TaoLog.Loge("tag_sign", logInfo);
				TBS.Ext.commitEvent("tag_sign", SDKConstants.ID_PAGE_SIGN_STAT, logInfo);
			}
		} else {// 没有接口的话走老的签名流程,加密方式和getSign的API接口一样.
			TaoLog.Logd("tag_sign", "mSign is null!");
			if(TextUtils.isEmpty(SDKConfig
					.getInstance().getGlobalAppSecret()))
			{
				TaoLog.Loge("tag_sign", "必须提供继承ISign接口的加签对象或者Appsecret"+api);
				return result;
			}
			TaoLog.Logd("tag_sign", "old sign method with appsecret ");
			_addParamTo("appSecret", SDKConfig.getInstance()
					.getGlobalAppSecret(), t_params);
			result = TaoApiSign.getSign(t_params);
		}
		return result;
	}

	public String generalRequestUrl(String request, boolean pun,
			boolean l_big_normal, long tt) {
		return generalRequestUrl(request, pun, l_big_normal, tt, false);
	}

	public String generalRequestUrl(String request, boolean pun,
			boolean l_big_normal, long tt, boolean bNeedWua) {
		return generalRequestUrl(request, pun, l_big_normal, tt, bNeedWua, null);
	}
	
	
	
	public String generalRequestUrl(String request, boolean pun,
			boolean l_big_normal, long tt, boolean bNeedWua,String ttid) {
		// A caller ttid overrides the global one; null or empty falls back to it.
		if(ttid == null || TextUtils.isEmpty(ttid))
		{
			addParams("ttid", SDKConfig.getInstance().getGlobalTTID());
		}
		else
		{
			addParams("ttid", ttid);
		}
		addParams("imei", imei);
		addParams("imsi", imsi);
		String curDeviceId = DeviceIDManager.getInstance().getLocalDeviceID(
				SDKConfig.getInstance().getGlobalContext(),
				SDKConfig.getInstance().getGlobalAppkey());
		if (!TextUtils.isEmpty(curDeviceId)) {
			addParams("deviceId", curDeviceId);
		}
		// All data parameters become one value, e.g. {a=1} gives data={"a":"1"}; this runs before
		// signing, so data is signed.
		if (dataParams.size() > 0)
			processDataParam();
		if (pun && !l_big_normal) {
			// Provider time divided by 1000, e.g. 1234567890123 gives t=1234567890; any earlier t
			// is removed so this value is signed and also seeds wua.
			final long vtime = TimeProvider.getInstance().getCurrentTime() / 1000;
			if(params.containsKey("t"))
			{
				params.remove("t");			
			}
			addParams("t", String.valueOf(vtime));
			if(bNeedWua)
			{
				SecBody oSecBody = new SecBody(
    					(ContextWrapper)SDKConfig.getInstance()
    							.getGlobalContext());
				String sWua = oSecBody.getSecBodyData(String.valueOf(vtime));
				addParams("wua", sWua);
			}
			addParams("appKey", SDKConfig.getInstance().getGlobalAppkey());
			// Signed over every parameter added so far, including appSecret; sign is added
			// afterwards, so it is not part of its own input.
			String result = doSign(request, params);
			super.addParams("sign", result);
		}
		// Big pipe requests take tt unchanged, get no sign here and lose v; normal ones get v "*"
		// unless one is already set.
		if (l_big_normal) {
			addParams("t", String.valueOf(tt));
			addParams("appKey", SDKConfig.getInstance().getGlobalAppkey());
			if(params.containsKey("v"))
			{
				params.remove("v");
			}
		} else {
			if (!params.containsKey("v")) {
				params.put("v", "*");
			}
		}
		// appSecret and ecode are removed so neither is sent in the URL; doSign puts appSecret
		// into this map.
		if(params.containsKey("appSecret"))
		{
			params.remove("appSecret");		
		}
		if(params.containsKey("ecode"))
		{
			params.remove("ecode");		
		}
		return super.generalRequestUrl(request);
	}

	protected void processDataParam() {
		JSONObject jso = new JSONObject(dataParams);
		String result = jso.toString();
		super.addParams("data", result);
	}

	/**
	 * 设置自定义加签对象
	 */
	public static void setISign(ISign p) {
		TaoApiRequest.mSign = p;
	}

	/**
	 * Fills the given map with appKey, imei, imsi and t, plus ecode when asked and the provider
	 * returns one; it does no signing.
	 */
	void addSysParamBigPipe(HashMap<String, String> params, long time,
			boolean bNeedEcode) {
		params.put("appKey", SDKConfig.getInstance().getGlobalAppkey());
		params.put("imei", imei);
		params.put("imsi", imsi);
		params.put("t", String.valueOf(time));
		if (bNeedEcode) {
			String ecode = SDKConfig.getInstance().getGlobalIEcodeProvider()
					.getEcode();
			if (ecode != null)
				params.put("ecode", ecode);
		}
	}
}
