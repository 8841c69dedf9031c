// Stand-in for the WindVane SDK's UserTrackUtil (the container's analytics): every event is only
// logged under the tag "WVUserTrack"; nothing is sent anywhere.
package android.taobao.windvane.stat;

import android.util.Log;

import java.util.Map;

public class UserTrackUtil {
	private static final String TAG = "WVUserTrack";
	private static volatile boolean inited = false;

	public static void init() {
		inited = true;
		Log.d(TAG, "init");
	}

	/** Resource timings are tracked once init ran, for http(s) resources. */
	public static boolean isNeedTrack(String url) {
		return inited && url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static void webTrack(String pageUrl, Map<String, Object> params) {
		Log.d(TAG, "webTrack page=" + pageUrl + " " + params);
	}

	public static void commitEvent(String page, int eventId, String arg1, String arg2, String arg3, String arg4) {
		Log.d(TAG, "event " + page + " " + eventId + " " + arg1 + "|" + arg2 + "|" + arg3 + "|" + arg4);
	}

	public static void commitEvent(int eventId, String arg1, String arg2, String arg3) {
		Log.d(TAG, "event " + eventId + " " + arg1 + "|" + arg2 + "|" + arg3);
	}
}
