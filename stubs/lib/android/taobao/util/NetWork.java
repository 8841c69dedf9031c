// Stand-in for the Taobao SDK's NetWork: connectivity from ConnectivityManager; supportWap sets the
// preferred APN's proxy (a WAP gateway) as the HTTP proxy when the device is on mobile data.
package android.taobao.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

public class NetWork {
	private static final String TAG = "NetWork";
	private static final Uri PREFERRED_APN = Uri.parse("content://telephony/carriers/preferapn");

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean supportWap(Context context) {
		return supportWap(context, null);
	}

	/**
	 * On mobile data, reads the proxy of the preferred APN from the given URIs (or the default one)
	 * and, when there is one, routes HTTP through it. Returns whether a WAP proxy was set.
	 */
	public static boolean supportWap(Context context, ApnUriGetter getter) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		Uri[] uris = getter != null ? getter.getUriList() : null;
		if (uris == null || uris.length == 0) {
			uris = new Uri[] { PREFERRED_APN };
		}
		ContentResolver resolver = context.getContentResolver();
		for (Uri uri : uris) {
			String[] proxy = readProxy(resolver, uri);
			if (proxy != null) {
				System.setProperty("http.proxyHost", proxy[0]);
				System.setProperty("http.proxyPort", proxy[1]);
				TaoLog.Logi(TAG, "wap proxy " + proxy[0] + ":" + proxy[1]);
				return true;
			}
		}
		return false;
	}

	private static String[] readProxy(ContentResolver resolver, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { "proxy", "port" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String host = cursor.getString(0);
				String port = cursor.getString(1);
				if (!TextUtils.isEmpty(host)) {
					return new String[] { host, TextUtils.isEmpty(port) ? "80" : port };
				}
			}
		} catch (Exception e) {
			// No APN provider, or no permission to read it.
			TaoLog.Logw(TAG, "apn not readable from " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (SecurityException e) {
			TaoLog.Logw(TAG, "no permission to read the network state");
			return null;
		}
	}
}
