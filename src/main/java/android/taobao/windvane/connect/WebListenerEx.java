/*
 * Callback receiving downloaded bytes, response headers, an id such as TOKEON_DOWN_RES, and a
 * lock.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.cache.LockObject;

import java.util.Map;

public interface WebListenerEx {
	
	String VERSION="version";
	
	final static int TOKEON_DOWN_RES = 1;

	void callback(byte[] data, Map<String, String> resHeaders, int id, LockObject lock);
}
