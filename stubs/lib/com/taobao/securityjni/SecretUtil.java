// Stand-in for the security library's SecretUtil: request signatures as keyed digests, computed in Java.
package com.taobao.securityjni;

import android.content.ContextWrapper;

import com.taobao.securityjni.tools.DataContext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The key is the DataContext's extData (the app key's bytes), else the StaticDataStore app key.
 * Null maps give null.
 */
public class SecretUtil {

	public SecretUtil(ContextWrapper context) {
	}

	/** HMAC-SHA1 (lower-case hex) of "K1=V1&K2=V2..." with the keys sorted; null values are left out. */
	public String getSign(HashMap<String, String> params, DataContext ctx) {
		if (params == null) {
			return null;
		}
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder s = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if (value == null) {
				continue;
			}
			if (s.length() > 0) {
				s.append('&');
			}
			s.append(key).append('=').append(value);
		}
		return Keys.hmacSha1Hex(Keys.keyOf(ctx), s.toString());
	}

	/** Upper-case hex MD5 of key + K1V1K2V2... (sorted by the TreeMap) + key. */
	public String getTopSign(TreeMap<String, String> params, DataContext ctx) {
		if (params == null) {
			return null;
		}
		byte[] key = Keys.keyOf(ctx);
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				s.append(e.getKey()).append(e.getValue());
			}
		}
		return Keys.hex(Keys.digest("MD5", key, s.toString().getBytes(StandardCharsets.UTF_8), key)).toUpperCase();
	}

	/** HMAC-SHA1 of pk + "&" + pv. */
	public String getLoginTopToken(String pk, String pv, DataContext ctx) {
		if (pk == null || pv == null) {
			return null;
		}
		return Keys.hmacSha1Hex(Keys.keyOf(ctx), pk + "&" + pv);
	}

	/** HMAC-SHA1 of the map's keys and non-null values joined in the map's order. */
	@SuppressWarnings("rawtypes")
	public String getExternalSign(LinkedHashMap params, DataContext ctx) {
		if (params == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (e.getKey() != null) {
				s.append(e.getKey());
			}
			if (e.getValue() != null) {
				s.append(e.getValue());
			}
		}
		return Keys.hmacSha1Hex(Keys.keyOf(ctx), s.toString());
	}
}
