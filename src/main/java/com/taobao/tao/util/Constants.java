package com.taobao.tao.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.taobao.tao.TaoApplication;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppKeys;

/**
 * App-wide values: the app key and secret, the screen metrics filled in at start, the TBS event
 * ids, and small helpers (toasts, URL and string cutting) used across the screens.
 */
public class Constants {

	/** App key of the environment chosen in GlobalConfig (read when this class is loaded). */
	public static String appkey = AppKeys.getAppKey();

	/** Folder name under which the SDK parts keep their files. */
	public static final String SAVE_FILE_ROOT_DIR = "yunosdd";

	/** App-defined TBS event ids. */
	public static final int EventID_MAX_MEMORY = 65101;
	public static final int EventID_BIZ_AVAILABLE = 65102;

	/** Screen metrics, set by TaobaoInitializer.initScreenConfig. */
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static int half_screen_width = 0;
	public static int screen_widthmul2 = 0;
	public static float screen_density = 1f;
	/** Pixels taken off the screen height by a system bar the display metrics do not exclude. */
	public static int SCREEN_HEIGHT_OFFSET = 0;

	private static final String PREFS = "ddt_start";
	private static final String KEY_START_DAY = "startDay";
	/**
	 * matches() needs the whole host to fit: "a.imagecdn.example" and "imagecdn.example" pass,
	 * "imagecdn.example.org" does not.
	 */
	private static final Pattern CDN_HOST = Pattern.compile("(.+\\.)?(imagecdn|staticcdn)\\.example");

	private static WeakReference<Activity> sCurrentActivity = new WeakReference<Activity>(null);

	public static String getAppsecret() {
		return AppKeys.getAppSecret();
	}

	/** Records today (yyyyMMdd) as the day of the latest start. */
	public static void saveStartDay() {
		// Locale.US keeps the eight digits ASCII whatever the device language is.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		SharedPreferences prefs = TaoApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// apply writes in the background; reads in this process see the new value at once.
		prefs.edit().putString(KEY_START_DAY, today).apply();
	}

	/** True for an image on the image CDN, whose URLs carry size and quality suffixes. */
	public static boolean isTaboCDN(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		// Lower-cased with Locale.US so the match does not depend on the device language, such as
		// a Turkish dotless i.
		return host != null && CDN_HOST.matcher(host.toLowerCase(Locale.US)).matches();
	}

	public static void showToast(int resId) {
		showToast(TaoApplication.context, TaoApplication.context.getString(resId));
	}

	public static void showToast(String text) {
		showToast(TaoApplication.context, text);
	}

	/** Shows a short toast; callable from any thread. */
	public static void showToast(final Context context, final String text) {
		// Uses the application context so the pending toast holds no screen, and falls back to the
		// given context when there is none.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		TaoApplication.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The text between the first begin marker and the next end marker after it, e.g.
	 * getMidStr("a={1};b={2}", "b={", "}") is "2". "" when a marker is missing.
	 */
	public static String getMidStr(String src, String begin, String end) {
		if (src == null) {
			return "";
		}
		int from = src.indexOf(begin);
		if (from < 0) {
			return "";
		}
		from += begin.length();
		// The end marker is searched only after the begin marker, so getMidStr("x}b={2}", "b={",
		// "}") gives "2", not "".
		int to = src.indexOf(end, from);
		if (to < 0) {
			return "";
		}
		return src.substring(from, to);
	}

	/**
	 * Puts the new session id into the URL's "sid" and "s_id" parameters; a URL with neither gets
	 * "s_id" appended.
	 */
	public static String changeUrlSid(String url, String sid) {
		if (url == null) {
			return null;
		}
		// A null sid writes an empty value, which clears the parameter rather than removing it.
		String value = sid == null ? "" : sid;
		boolean replaced = false;
		for (String name : new String[] { "sid", "s_id" }) {
			// "[?&]" keeps "xsid=" from matching. Group 1 keeps the separator and name, and only
			// the value up to the next & or # changes: "?sid=1&s_id=2" with "9" gives
			// "?sid=9&s_id=9".
			Matcher m = Pattern.compile("([?&]" + name + "=)[^&#]*").matcher(url);
			if (m.find()) {
				// quoteReplacement makes a "$" or "\" in the id literal instead of a group
				// reference.
				url = m.replaceAll("$1" + Matcher.quoteReplacement(value));
				replaced = true;
			}
		}
		if (!replaced) {
			// The new parameter goes before any fragment: "a?x=1#top" gives "a?x=1&s_id=9#top",
			// and "a#top" gives "a?s_id=9#top".
			int hash = url.indexOf('#');
			String fragment = hash < 0 ? "" : url.substring(hash);
			String base = hash < 0 ? url : url.substring(0, hash);
			url = base + (base.indexOf('?') < 0 ? "?" : "&") + "s_id=" + value + fragment;
		}
		return url;
	}

	/** Called by every screen when it resumes: it becomes the current one. */
	public static void onAllActivityResume(Activity activity) {
		// A weak reference, so being the current screen does not keep an activity in memory after
		// it is gone.
		sCurrentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Called when a screen is destroyed: it stops being the current one. The reason code is the
	 * caller's own and changes nothing here.
	 */
	public static void onAllActivityDestroy(Activity activity, int reason) {
		// Only the current screen is cleared. A late destroy of an older screen leaves the newer
		// one in place.
		if (sCurrentActivity.get() == activity) {
			sCurrentActivity = new WeakReference<Activity>(null);
		}
	}

	/** The screen resumed last and not yet destroyed, or null. */
	public static Activity getCurrentActivity() {
		Activity activity = sCurrentActivity.get();
		// A finishing screen counts as none, so helpers do not show on a screen that is closing.
		return activity == null || activity.isFinishing() ? null : activity;
	}
}
