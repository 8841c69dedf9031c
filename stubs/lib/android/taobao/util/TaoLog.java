// Stand-in for the Taobao SDK's TaoLog: writes to android.util.Log; setLogSwitcher turns all but errors off.
package android.taobao.util;

import android.util.Log;

public class TaoLog {
	private static final String DEFAULT_TAG = "TaoLog";
	private static volatile boolean sLogOn = true;

	public static void setLogSwitcher(boolean on) {
		sLogOn = on;
	}

	public static void Logv(String tag, String msg) {
		if (sLogOn) {
			Log.v(tag(tag), text(msg));
		}
	}

	public static void Logd(String tag, String msg) {
		if (sLogOn) {
			Log.d(tag(tag), text(msg));
		}
	}

	public static void Logi(String tag, String msg) {
		if (sLogOn) {
			Log.i(tag(tag), text(msg));
		}
	}

	public static void Logw(String tag, String msg) {
		if (sLogOn) {
			Log.w(tag(tag), text(msg));
		}
	}

	// Errors are written even when the switch is off.
	public static void Loge(String tag, String msg) {
		Log.e(tag(tag), text(msg));
	}

	private static String tag(String tag) {
		return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
	}

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}
}
