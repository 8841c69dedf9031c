package com.taobao.tao.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.taobao.tao.TaoApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helpers about the app itself: its process, version, TTID and notifications, and the digest the
 * list pages use to tell whether their data changed.
 */
public class TaoHelper {

	/** Name of the app's process with this pid, or null when it is not running. */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null. Then the result is null, as it is when no entry
		// has the pid.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/** The versionName of the installed package, "" when it has none. */
	public static String getVersionName() {
		Context context = TaoApplication.context;
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getTTID() {
		return TaoApplication.getTTID();
	}

	public static void removeNotify(int id) {
		NotificationManager nm = (NotificationManager) TaoApplication.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/** Lower-case hex MD5 of the text's GBK bytes. */
	public static String signgbk(String text) {
		try {
			// The digest is taken over GBK bytes, not UTF-8, so text with Chinese characters only
			// matches digests made the same way.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("GBK"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Two hex digits per byte, high nibble first, keeping the leading zero: 0x0a gives
				// "0a". The & 0xf drops the sign bits that a negative byte keeps after the shift.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Turned into an unchecked error rather than returning an empty or partial digest.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
