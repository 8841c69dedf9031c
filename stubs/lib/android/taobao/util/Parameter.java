// Stand-in for the Taobao SDK's Parameter: request parameters kept sorted by name; toString() is
// "k1=v1&k2=v2", the same for the same parameters, so it serves as a cache key.
package android.taobao.util;

import java.util.Map;
import java.util.TreeMap;

public class Parameter {
	private final TreeMap<String, String> mParams = new TreeMap<String, String>();

	/** A null value removes the parameter. */
	public void putParam(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
	}

	/** The parameters as an array of Map.Entry&lt;String,String&gt;. */
	public Object[] getKeyValueArray() {
		return mParams.entrySet().toArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
