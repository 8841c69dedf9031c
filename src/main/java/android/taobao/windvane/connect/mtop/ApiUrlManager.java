/*
 * Builds Mtop request URLs for fixed WindVane APIs. Each method fills a new TaoApiRequest with an
 * api name, a version and data fields, then calls genRequestUrl, which adds the device, timestamp
 * and signing parameters. The cache-rule and filter-rule URLs are built once under the class lock
 * and kept in static fields, while the upload and wap-module URLs are rebuilt on every call.
 */
package android.taobao.windvane.connect.mtop;

import android.taobao.windvane.util.TaoLog;

/**
 * Mtop接口调用url生成管理类
 * 配置设置请参见GlobalConfig
 */
public class ApiUrlManager {
	/*规则缓存url*/
	private static String cacheConfigUrl = null;
	/*拦截器规则url*/
	private static String filterConfigUrl = null;
	public static final String	WV_VERSION	= "wvVersion";
	
	/**
	 * 获取缓存规则请求url
	 */
	public static synchronized String getCacheConfigUrl() {
		// Built on the first call and reused after that, so the t timestamp and sign inside the
		// string stay those of the first call; synchronized stops two threads from both building
		// it.
		if(cacheConfigUrl == null) {
			TaoApiRequest req = new TaoApiRequest();
			req.addParams(ApiConstants.API, "mtop.taobao.windvane.getCacheRule");
			req.addParams(ApiConstants.V, "1.0");
			req.addDataParam(WV_VERSION, "3.0.1");
			cacheConfigUrl = req.genRequestUrl();
		}
		if(TaoLog.getLogStatus())
			TaoLog.d("MtopApiUrl", "cache rule: " + cacheConfigUrl);
		return cacheConfigUrl;
	}
	
	/**
	 * 获取拦截器规则请求url
	 */
	public static synchronized String getFilterConfigUrl() {
		if( filterConfigUrl == null) {
			TaoApiRequest req = new TaoApiRequest();
			req.addParams(ApiConstants.API, "com.taobao.windvane.urlRule");
			req.addParams(ApiConstants.V, "1.0");
			req.addDataParam(WV_VERSION, "3.0.1");
			filterConfigUrl = req.genRequestUrl();
		}
		if(TaoLog.getLogStatus())
			TaoLog.d("MtopApiUrl", "url rule: "+ filterConfigUrl);
		return filterConfigUrl;
	}
	
	/**
	 * 获取上传文件token鉴权请求url
	 */
	public static String getUploadTokenUrl(String UUIDStr) {
		// Not cached, so each call gets a fresh timestamp and sign for the given unique key.
		TaoApiRequest req = new TaoApiRequest();
		req.addParams(ApiConstants.API, "com.taobao.mtop.getUploadFileToken");
		req.addParams(ApiConstants.V, "2.0");
		req.addDataParam("uniqueKey", UUIDStr);
		return req.genRequestUrl();
	}
	
	/**
	 * 获取上传文件请求url
	 */
	public static String getUploadUrl(String UUIDStr, String token) {
		TaoApiRequest req = new TaoApiRequest();
		req.addParams(ApiConstants.API, "com.taobao.mtop.uploadFile");
		req.addParams(ApiConstants.V, "2.0");
		req.addDataParam("uniqueKey", UUIDStr);
		req.addDataParam("accessToken", token);
		return req.genRequestUrl();
	}
	
	public static String getWapModuleConfigUrl(String module) {
		TaoApiRequest req = new TaoApiRequest();
		req.addParams(ApiConstants.API, "com.taobao.windvane.waplugin");
		req.addParams(ApiConstants.V, "1.0"); 
		req.addDataParam(WV_VERSION, "3.0.1");
		// The module name goes into the JSON data field as "f", next to wvVersion and sv.
		req.addDataParam("f", module);
		req.addDataParam("sv", "a3.0.1");
		String mUrl = req.genRequestUrl();
		if(TaoLog.getLogStatus())
			TaoLog.d("MtopApiUrl", "wap module: "+ module + " " + mUrl);
		return mUrl;
	}
}
