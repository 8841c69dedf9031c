package android.taobao.apirequest;

import java.util.HashMap;
import java.util.Map;

/** Successful API results kept in memory under their cache key until they expire. */
public class ApiCache {

	private static final ApiCache instance = new ApiCache();
	private final Map<String, Object[]> entries = new HashMap<String, Object[]>();

	public static ApiCache getInstance() {
		return instance;
	}

	/** expire is in seconds; 0 or less keeps nothing. */
	public synchronized void setCacheData(String key, Object res, int policy, int storagePolicy, int expire) {
		if (key != null && expire > 0) {
			// The seconds are widened to long before multiplying, so a large expire cannot
			// overflow int. For example, 60 stores now + 60000 ms.
			entries.put(key, new Object[] { res, System.currentTimeMillis() + expire * 1000L });
		}
	}

	public synchronized Object getCacheData(String key) {
		Object[] e = entries.get(key);
		if (e == null) {
			return null;
		}
		// An expired entry is removed only when it is read, so it stays in the map until someone
		// asks for it.
		if ((Long) e[1] < System.currentTimeMillis()) {
			entries.remove(key);
			return null;
		}
		return e[0];
	}

	public synchronized void removeCacheData(String key) {
		entries.remove(key);
	}
}
