package android.taobao.apirequest;

import java.util.ArrayList;
import java.util.List;

/** A named set of cache keys that can be dropped from ApiCache together. */
public class ApiCacheGroup {

	private final String name;
	private final List<String> keys = new ArrayList<String>();

	public ApiCacheGroup(String name) {
		this.name = name;
	}

	public synchronized void addApiCache(String key) {
		// A key is held once, however often it is added.
		if (!keys.contains(key)) {
			keys.add(key);
		}
	}

	public synchronized void invalidAllCache() {
		for (String key : keys) {
			ApiCache.getInstance().removeCacheData(key);
		}
		// After invalidation the group is empty and starts collecting keys anew.
		keys.clear();
	}

	public String getName() {
		return name;
	}
}
