/*
 * Collects name/value pairs and appends them, URL-encoded, to a base URL. Pairs with a null name
 * or value are dropped, and a repeated name keeps its last value.
 */
package android.taobao.apirequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A request's query parameters and the URL they make: base?k=v&... with each value URL-encoded.
 */
public class ApiRequest {

	protected HashMap<String, String> params = new HashMap<String, String>();

	public void addParams(String name, String value) {
		if (name != null && value != null) {
			params.put(name, value);
		}
	}

	public String generalRequestUrl(String baseUrl) {
		StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl);
		// Uses & when the base already has a query, so base "a?x=1" with {k:v} gives "a?x=1&k=v".
		// Parameters come out in HashMap order, not in the order they were added.
		char sep = url.indexOf("?") < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : params.entrySet()) {
			url.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		return url.toString();
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
