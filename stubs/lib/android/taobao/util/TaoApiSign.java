// Stand-in for the Taobao SDK's TaoApiSign: the MD5 (lower-case hex) of
// appSecret + k1v1k2v2... (all other parameters sorted by name, null values left out) + appSecret.
package android.taobao.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class TaoApiSign {
	private static final String SECRET_KEY = "appSecret";

	public static String getSign(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		String secret = params.get(SECRET_KEY);
		if (secret == null) {
			secret = "";
		}
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!SECRET_KEY.equals(e.getKey()) && e.getValue() != null) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		sb.append(secret);
		return StringHelper.md5Hex(sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
