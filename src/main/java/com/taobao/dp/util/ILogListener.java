/*
 * Callback that receives log entries as a key and a second string.
 */
package com.taobao.dp.util;

public interface ILogListener {
	
	void onLog(String key, String fn);
}
