/*
 * Assembles a signed Mtop request on top of ApiRequest. Plain parameters go into the inherited
 * params map and data fields collect in a private map. Every gen method first runs checkParams,
 * then lets the superclass render the URL or the body. checkParams adds device identifiers and
 * turns the data fields into one JSON "data" parameter. For the global base URL it also adds the
 * timestamp in seconds, the app key, the optional wua value and the sign.
 */
package android.taobao.windvane.connect.mtop;

import android.content.ContextWrapper;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 淘宝Mtop API接口组装管理类
 */
public class TaoApiRequest extends ApiRequest{
	private HashMap<String, String> dataParams = new HashMap<String, String>();
	
	public void addParams(Map<String, String> params) {
		if(params != null) {
			Set<Map.Entry<String, String>> urlParams = params.entrySet();
			for(Map.Entry<String, String> entry: urlParams) {
				addParams(entry.getKey(), entry.getValue());
			}
		}
	}
	
	public void addDataParam(Map<String, String> dataMap) {
		if(dataMap!=null) {
			Set<Map.Entry<String, String>> dataParams = dataMap.entrySet();
			for(Map.Entry<String, String> entry: dataParams) {
				addDataParam(entry.getKey(), entry.getValue());
			}
		}
	}

	public void addDataParam(String key, String value) {
		// Entries with a null key or value are dropped without notice, and a repeated key replaces
		// the earlier value.
		if (key != null && value != null)
			dataParams.put(key, value);
	}

	public String genSecRequestUrl(ContextWrapper ctx) {
		String baseUrl = GlobalConfig.baseUrl;
		checkParams(baseUrl, true, ctx);
		return super.genRequestUrl(baseUrl);
	}
	
	public String genRequestUrl() {
		String baseUrl = GlobalConfig.baseUrl;
		checkParams(baseUrl, false, null);
		return super.genRequestUrl(baseUrl);
	}

	public String genRequestUrl(String baseUrl) {
		// When baseUrl does not contain GlobalConfig.baseUrl, no t, appKey or sign is added.
		checkParams(baseUrl, false, null);
		return super.genRequestUrl(baseUrl);
	}
	
	public String genSecRequestData(ContextWrapper ctx) {
		checkParams(GlobalConfig.baseUrl, true, ctx);
		return super.genRequestData();
	}
	
	public String genRequestData() {
		checkParams(GlobalConfig.baseUrl, false, null);
		return super.genRequestData();
	}
	
	/** 检查必要参数是否存在，不存在则加入 */
	private void checkParams(String baseUrl, boolean sec, ContextWrapper ctx) {
		addParams(ApiConstants.TTID, GlobalConfig.getInstance().getTtid());
		addParams(ApiConstants.IMEI, GlobalConfig.getInstance().getImei());
		addParams(ApiConstants.IMSI, GlobalConfig.getInstance().getImsi());
		if(!TextUtils.isEmpty(GlobalConfig.getInstance().getDeviceId())) {
			addParams(ApiConstants.DEVICEID, GlobalConfig.getInstance().getDeviceId());
		}

		// 根据dataParams生成data元素
		if (dataParams.size() > 0) {
			// For example, wvVersion "3.0.1" and f "m" become data={"wvVersion":"3.0.1","f":"m"},
			// with no fixed key order.
			JSONObject jso = new JSONObject(dataParams);
			String jsoStr = jso.toString();
			super.addParams(ApiConstants.DATA, jsoStr);
		}

		if (baseUrl.contains(GlobalConfig.baseUrl)) {
			if (!params.containsKey(ApiConstants.T)) {
				// 获取到当前服务器时间
				long timestamp = 0;
				if(HybridPlugin.wvAdapter != null) {
					timestamp = HybridPlugin.wvAdapter.getTimestamp();
				} 
				// Falls back to the device clock when no adapter is set or the adapter returns 0;
				// for example, 1700000000123 ms becomes t=1700000000.
				if(timestamp ==0) {
					timestamp = System.currentTimeMillis();
				}
				// 对当前服务时间处理毫秒
				addParams(ApiConstants.T, String.valueOf(timestamp / 1000));
			}
			addParams(ApiConstants.APPKEY, GlobalConfig.getInstance().getAppKey());
			if (sec) addParams(ApiConstants.WUA, getSecBodyData(ctx));
			addParams(ApiConstants.APPSECRET, GlobalConfig.getInstance().getAppSecret());
			// appSecret is in params while getSign runs and is removed below, so it does not stay
			// among the output parameters.
			String sign = getSign();
			super.addParams(ApiConstants.SIGN, sign);
		}

		if (params.containsKey(ApiConstants.APPSECRET))
			params.remove(ApiConstants.APPSECRET);
		// The version defaults to "*" when the caller set none.
		if (!params.containsKey(ApiConstants.V))
			params.put(ApiConstants.V, "*");
		// ecode is logged here and then removed from params.
		if (params.containsKey(ApiConstants.ECODE)) {
			if (TaoLog.getLogStatus())
				TaoLog.d("TaoApiRequest", "ecode:" + params.get(ApiConstants.ECODE));
			params.remove(ApiConstants.ECODE);
		}
	}
}
