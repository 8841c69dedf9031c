// Stand-in for the security library's StaticDataStore: the app key the security calls work with.
package com.taobao.securityjni;

import android.content.ContextWrapper;

import java.nio.charset.StandardCharsets;

/**
 * The native store reads the key packed into the app. Here the key is the one the app hands the
 * signing calls (DataContext.extData, its app key), kept for the process; "" until then.
 */
public class StaticDataStore {

	private static String appKey = "";

	public StaticDataStore(ContextWrapper context) {
	}

	public String getAppKey() {
		return storedAppKey();
	}

	static synchronized String storedAppKey() {
		return appKey;
	}

	static synchronized void remember(byte[] key) {
		appKey = new String(key, StandardCharsets.UTF_8);
	}
}
