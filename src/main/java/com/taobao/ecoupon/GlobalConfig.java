/*
 * Holds process-wide static settings: the API environment, worked out from the API base URL, and
 * whether user tracking is on. initFromContext must run before either field reflects the build,
 * because until then they keep their defaults, ONLINE and true.
 */
package com.taobao.ecoupon;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.taobao.tao.TaoApplication;
import com.taobao.tao.util.BuiltConfig;
import com.yunos.dd.R;

public class GlobalConfig {
	public static boolean userTrackEnabled = true; 
	public enum AppEnvironment {
		ONLINE,
		PREVIEW,
		DAILY
	}
	
	public static AppEnvironment environment = AppEnvironment.ONLINE;
	
	public static void initFromContext(Context context){
		String baseUrl = TaoApplication.apiBaseUrl;
		
		// If TaoApplication supplies no base URL, the URL from the string resource is used
		// instead.
		if(TextUtils.isEmpty(baseUrl)){
			Resources res = context.getResources();
			int resid = R.string.api3_base_url;
			baseUrl = res.getString(resid);
		}
		
		// Substrings are checked in this order and the first match wins. A URL containing
		// "api.wapa." gives PREVIEW, and any URL matching none of them falls back to ONLINE.
		if(baseUrl.indexOf("api.waptest.") > -1){
			environment = AppEnvironment.DAILY;
		}
		else if(baseUrl.indexOf("api.wapa.") > -1){
			environment = AppEnvironment.PREVIEW;
		}
		else if(baseUrl.indexOf("api.m.") > -1){
			environment = AppEnvironment.ONLINE;
		}else {
			environment = AppEnvironment.ONLINE;
		}
		
		// Overwrites the static default with the build-time flag each time this method runs.
		userTrackEnabled = BuiltConfig.getBoolean(R.string.userTrackEnabled);
	}
}
