// Stand-in for the WindVane SDK's TaoLog: writes to android.util.Log while the switch is on
// (errors always); getLogStatus tells callers whether to build their debug text at all.
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
	private static volatile boolean sLogOn = true;

	public static boolean getLogStatus() {
		return sLogOn;
	}

	public static void setLogSwitcher(boolean on) {
		sLogOn = on;
	}

	public static void v(String tag, String msg) {
		if (sLogOn) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sLogOn) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (sLogOn) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (sLogOn) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
