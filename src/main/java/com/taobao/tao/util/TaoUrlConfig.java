/*
 * Static helpers that hand service and filter URL lookups to the UrlConfigManager singleton, plus
 * string scans that pull a parameter value or a shop domain part out of a URL. The scans return
 * null on null input or when the key is absent.
 */
package com.taobao.tao.util;

public class TaoUrlConfig {
	
	/**
	 * Synchronized on the class, so this and getFilterUrl run one call at a time.
	 */
	public static synchronized String getServiceUrl(int type) {
	    return UrlConfigManager.getInstance().getServiceUrl(type);
    }
	
	public static synchronized String[] getFilterUrl(int type) {
	    return UrlConfigManager.getInstance().getFilterUrl(type);
    }
	
	/**
	 * Math.random() * 4 + 1 lies in [1, 5), so the host number is 1 to 4, giving img01 through
	 * img04.
	 */
	public static String getCDNImgUrlPrefix() {
	    String urlPrefix = "http://img0";
	    int randomIndex = (int)(Math.random() * 4 + 1);
        urlPrefix += randomIndex;
        urlPrefix += ".imagecdn.example/imgextra/";
	    return urlPrefix;
	}
	
	/**
	 * Matches param anywhere in url, not only after ? or &, and returns the text after it up to
	 * the next '&' or the end; user_id= on a?user_id=5&x=1 gives 5.
	 */
	public static String getUrlParam(String url, String param) {
        if (url == null || param == null) {
            return null;
        }
        int i = url.indexOf(param);
        if (i >= 0) {
            int begin = i + param.length();
            int end = url.indexOf("&", begin);
            if (end < 0) {
                return url.substring(begin);
            }
            return url.substring(begin, end);
        }
        return null;
    }
	
	public static String getShopSellerId(String url) {
        String shopPrefix = new StringBuilder("user_id=").toString();
        return getUrlParam(url, shopPrefix);
    }
	
	public static String getShopId(String url) {
        String shopId = new StringBuilder("shop_id=").toString();
        return getUrlParam(url, shopId);
    }
	
	public static String getShopIdFromDomain(String url) {
	    String shopDomain = new StringBuilder("shop").toString();
	    return getDomain(url, shopDomain);
	}
	
	private static  String getDomain(String url, String param) {
        if (url == null || param == null) {
            return null;
        }
        int prefixIndex = url.indexOf(param);
        if (prefixIndex >= 0){
            int beginIndex = prefixIndex + param.length();
            int endIndex = url.indexOf(".", beginIndex);
            if (endIndex < 0) {
                return url.substring(beginIndex);
            }
            return url.substring(beginIndex, endIndex);
        }
        return null;
    }
	   public static String getShopNick(String url) {
	        String shopPrefix = "shop_nick=";
	        return getUrlParam(url, shopPrefix);
	    }
}
