// Stand-in for the WindVane SDK's GlobalConfig: the container's settings, i.e. the gateway URL
// (baseUrl), the application context and the app's parameters (ttid, imei, imsi, device id, keys).
package android.taobao.windvane.config;

import android.app.Application;
import android.taobao.windvane.WVAppParams;

public class GlobalConfig {
	/**
	 * The gateway the container's mtop requests go to. HybridPlugin.setEnvMode replaces it; this
	 * default is the backend stand-in on this machine (the app's api3_base_url).
	 */
	public static String baseUrl = "http://127.0.0.1:8090/rest/api3.do";

	private static final GlobalConfig sInstance = new GlobalConfig();

	private volatile Application context;
	private volatile WVAppParams params = new WVAppParams();

	private GlobalConfig() {
	}

	public static GlobalConfig getInstance() {
		return sInstance;
	}

	public void setContext(Application context) {
		this.context = context;
	}

	/** The application context given to setContext, or null before it. */
	public Application getContext() {
		return context;
	}

	/** Keeps the parameters; a null leaves the earlier ones. */
	public void initParams(WVAppParams params) {
		if (params != null) {
			this.params = params;
		}
	}

	public String getTtid() {
		return params.ttid;
	}

	public String getImei() {
		return params.imei;
	}

	public String getImsi() {
		return params.imsi;
	}

	public String getDeviceId() {
		return params.deviceId;
	}

	public String getAppKey() {
		return params.appKey;
	}

	public String getAppSecret() {
		return params.appSecret;
	}
}
