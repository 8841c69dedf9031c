package android.taobao.windvane.connect.mtop;

import android.content.ContextWrapper;
import android.taobao.windvane.util.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters of one gateway (mtop) request and their forms: query string, URL and sign.
 */
public class ApiRequest {
	/**
	 * The request parameters; a parameter is never stored with a null value.
	 */
	protected Map<String, String> params = new HashMap<String, String>();

	/**
	 * Sets a parameter; a null key or value is dropped.
	 */
	public void addParams(String key, String value) {
		// Keeps nulls out of params, so encode is never handed a null, which URLEncoder would
		// throw on.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * The URL of the request: baseUrl followed by the query string of the parameters.
	 */
	public String genRequestUrl(String baseUrl) {
		String query = buildQuery();
		// No parameters: baseUrl is returned unchanged, without a trailing '?'.
		if (query.length() == 0) {
			return baseUrl;
		}
		// Appends with '&' when baseUrl already has a query.
		return baseUrl + (baseUrl.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * The parameters as an application/x-www-form-urlencoded body.
	 */
	public String genRequestData() {
		return buildQuery();
	}

	/**
	 * The sign of the request: the lower-case hex MD5 of every parameter but sign itself, in key
	 * order, as key=value joined by '&' (appSecret takes part while it is among the parameters).
	 */
	public String getSign() {
		StringBuilder text = new StringBuilder();
		// TreeMap orders keys by String.compareTo, so upper-case keys sort before lower-case ones;
		// the raw, unencoded keys and values are signed, unlike the query string.
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (ApiConstants.SIGN.equals(param.getKey())) {
				continue;
			}
			if (text.length() > 0) {
				text.append(ApiConstants.SPLIT_STR);
			}
			text.append(param.getKey()).append('=').append(param.getValue());
		}
		return DigestUtils.md5ToHex(text.toString());
	}

	/**
	 * The wua security body: binds the request to the app and the device, as the hex MD5 of the
	 * package name, imei, imsi and t parameters.
	 */
	public String getSecBodyData(ContextWrapper ctx) {
		// A missing imei, imsi or t goes into the hash as the text "null".
		return DigestUtils.md5ToHex(ctx.getPackageName() + ApiConstants.SPLIT_STR + params.get(ApiConstants.IMEI)
				+ ApiConstants.SPLIT_STR + params.get(ApiConstants.IMSI) + ApiConstants.SPLIT_STR
				+ params.get(ApiConstants.T));
	}

	private String buildQuery() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (query.length() > 0) {
				query.append(ApiConstants.SPLIT_STR);
			}
			query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		return query.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
