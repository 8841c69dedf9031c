/*
 * Static logging entry points: logDebug forwards to Android's Log.d and skips the call when tag or
 * message is null, while getTimestamp returns a constant zero rather than a clock reading.
 */
package unnamed;

import android.util.Log;

/**
 * Logging helpers; only debug messages are written, the other levels are no-ops.
 */
public class DebugLog {

	private static long lastTime = 0;

	public static void logVerbose(String tag, String msg) {
	}

	public static void logElapsed(String tag, String msg, long startTime) {
	}

	public static void logInfo(String tag, String msg) {
	}

	public static void logWarn(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
	}

	public static void logDebug(String tag, String msg) {
		if (null != tag && null != msg) {
			Log.d(tag, msg);
		}
	}

	public static long getTimestamp() {
		return 0;
	}

}
