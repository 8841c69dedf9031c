// Stand-in for the analytics SDK's LogUtil: writes to android.util.Log at the given priority.
package com.taobao.statistic.core;

import android.util.Log;

public class LogUtil {

	/** level is an android.util.Log priority (2 = VERBOSE .. 7 = ASSERT); others are clamped. */
	public static void log(int level, String tag, String message) {
		int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
		Log.println(priority, "UT." + tag, message == null ? "null" : message);
	}
}
