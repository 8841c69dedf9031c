/*
 * Resolves configured URLs by Android string-resource id through a process-wide singleton, and
 * caches the results in static maps keyed by the id's decimal string. getServiceUrl returns one
 * URL and getFilterUrl a list split on ';'; both branch on the static source mode getUrltype. In
 * local mode they read the resource on every call and overwrite the cache. In SharedPreferences
 * mode they try the cache, then the preferences file, then the resource. Both getters lock the
 * singleton and getInstance locks the class, so the shared maps are touched only under the
 * instance lock.
 */
package com.taobao.tao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;

import com.taobao.tao.TaoApplication;

import java.util.HashMap;

/**
 * 返回统一url地址，读取到的url记录在内存中。
 */
public final class UrlConfigManager {

	/**
	 * Name of the private preferences file; values in it are stored under String.valueOf(id).
	 */
	private static final String URLCONFIGMANAGER_SHAREPREFERENCES = "urlconfigmanager_sharedpreferences";
	private static UrlConfigManager urlConfigManager = null;
	/**
	 * Cache for getFilterUrl, mapping the id string to its split list. A stored null counts as a
	 * miss.
	 */
	private static HashMap<String,String[]> urlFilterMap = new HashMap<String,String[]>();
	/**
	 * Cache for getServiceUrl. getUrlFromSharepreferences also writes here, possibly a null, even
	 * when it is called for a filter list.
	 */
	private static HashMap<String,String> urlServerMap = new HashMap<String,String>();
	
	//获取url地址到方式,0表示从服务器上获取，1表示从sharedpreferences里面获取,2从本地桌面获取
	private static final int TYPE_FROM_NETSERVICE = 0;
	private static final int TYPE_FROM_SHAREPREFERENCES = 1;
	private static final int TYPE_FROM_LOCAL = 2;
	/**
	 * Selects the branch in both getters. TYPE_FROM_NETSERVICE matches neither branch, so
	 * getServiceUrl would return "" and getFilterUrl null.
	 */
	private static int getUrltype = TYPE_FROM_LOCAL;
	
	private boolean netWorkingSuccess = false;
	private boolean isNetWorking = false;
	private int retryNet = 0;
	private int maxRetryNet= 20;
	private ThreadPage threadpage = null;
	
	
	private UrlConfigManager(){
		TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager ");
		// The single-argument ThreadPage is released in finalize().
		threadpage = new ThreadPage(1);
		getUrltype = TYPE_FROM_LOCAL;
	}
	
	public synchronized static UrlConfigManager getInstance(){
		if(urlConfigManager == null){
			urlConfigManager = new UrlConfigManager();
		}
		
		return urlConfigManager;
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.threadpage.destroy();
		super.finalize();
	}
	
	/**
	 * 从shareprefences里面读取
	 * @param id
	 */
	private static String getUrlFromSharepreferences(final int id){
		SharedPreferences settings = TaoApplication.context.getSharedPreferences(URLCONFIGMANAGER_SHAREPREFERENCES, Context.MODE_PRIVATE);  
		// Key example: id 2131361793 reads key "2131361793". An absent key gives null, and that
		// null is cached as well.
		String url = settings.getString(String.valueOf(id), null);
		UrlConfigManager.urlServerMap.put(String.valueOf(id), url);
		
		return url;
	}
	
	/**
	 * 根据id获取服务器url
	 * @param id
	 * @return
	 */
	public synchronized String getServiceUrl(final int id) {
		String resultUrl = "";
		TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "getUrltype=" + getUrltype);
		if(getUrltype==TYPE_FROM_LOCAL){
			resultUrl = TaoApplication.context.getResources().getString(id);;
			UrlConfigManager.urlServerMap.put(String.valueOf(id), resultUrl);
			TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "resultUrl1=" + resultUrl);
		}
		if(getUrltype==TYPE_FROM_SHAREPREFERENCES){
			resultUrl = UrlConfigManager.urlServerMap.get(String.valueOf(id));
			TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "resultUrl2=" + resultUrl);
			// An empty string counts as missing, so an empty cached or stored value falls through
			// to the next source.
			if(resultUrl == null || "".equals(resultUrl)){
				resultUrl = getUrlFromSharepreferences(id);
				TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "resultUrl3=" + resultUrl);
				UrlConfigManager.urlServerMap.put(String.valueOf(id), resultUrl);
			}
			if(resultUrl == null || "".equals(resultUrl)){
				// Last fallback. getString throws Resources.NotFoundException for an unknown id.
				resultUrl = TaoApplication.context.getResources().getString(id);
				UrlConfigManager.urlServerMap.put(String.valueOf(id), resultUrl);
				TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "resultUrl4=" + resultUrl);
			}
		}
		return resultUrl;
	}
	
	public synchronized String[] getFilterUrl(final int id) {
		String[] resultUrl = null;
		TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager getFilterUrl[] " + "getUrltype=" + getUrltype);
		if(getUrltype==TYPE_FROM_LOCAL){
			String temp = TaoApplication.context.getResources().getString(id);
			resultUrl = UrlConfigManager.getFilterUrlStrs(temp);
			TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager " + "temp=" + temp);
			UrlConfigManager.urlFilterMap.put(String.valueOf(id), resultUrl);
		}
		if(getUrltype==TYPE_FROM_SHAREPREFERENCES){
			resultUrl = UrlConfigManager.urlFilterMap.get(String.valueOf(id));
			// Only null counts as a miss here. An empty preference string splits to [""] and is
			// kept, so the resource fallback runs only when the key is absent.
			if(resultUrl==null){
				String temp = getUrlFromSharepreferences(id);
				resultUrl = UrlConfigManager.getFilterUrlStrs(temp);
				TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "getUrltype=" + getUrltype + "resultUrl" + resultUrl);
				UrlConfigManager.urlFilterMap.put(String.valueOf(id), resultUrl);
			}
			if(resultUrl==null){
				String temp = TaoApplication.context.getResources().getString(id);
				resultUrl = UrlConfigManager.getFilterUrlStrs(temp);
				TaoLog.Logv(UrlConfigManager.class.getSimpleName(), "new UrlConfigManager server " + "getUrltype=" + getUrltype + "resultUrl" + resultUrl);
				UrlConfigManager.urlFilterMap.put(String.valueOf(id), resultUrl);
			}
		}
		return resultUrl;
	}

	/**
	 * Example: "a;b" gives ["a","b"]. String.split drops trailing empty pieces, so "a;b;" gives
	 * the same two, and null input gives null.
	 */
	private static String[] getFilterUrlStrs(final String str) {
		String[] strArr  = null;
		if(str != null){
			strArr = str.split(";");
		}
		return strArr;
	}
}
