// Stand-in for the Taobao SDK's PhoneInfo: device identifiers read from the system. getImei/getImsi
// fall back to a random number made once and kept in the app's preferences, so they are never
// empty and stay the same (callers use them as cipher keys); the other getters return "" when the
// system has nothing.
package android.taobao.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;

public class PhoneInfo {
	private static final String PREFS = "taosdk_phoneinfo";
	private static final String UNKNOWN_MAC = "02:00:00:00:00:00";
	private static String sImei;
	private static String sImsi;

	public static synchronized String getImei(Context context) {
		if (sImei != null) {
			return sImei;
		}
		String imei = orFallback(context, getOriginalImei(context), "imei");
		// Without a context a made-up value could not be kept, so it is not remembered either.
		if (context != null) {
			sImei = imei;
		}
		return imei;
	}

	public static synchronized String getImsi(Context context) {
		if (sImsi != null) {
			return sImsi;
		}
		String imsi = orFallback(context, getOriginalImsi(context), "imsi");
		if (context != null) {
			sImsi = imsi;
		}
		return imsi;
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	@SuppressWarnings("deprecation")
	public static String getOriginalImei(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? "" : nonNull(tm.getDeviceId());
		} catch (RuntimeException e) {
			// Since Android 10 only privileged apps may read it.
			return "";
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getOriginalImsi(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? "" : nonNull(tm.getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	@SuppressLint("HardwareIds")
	@SuppressWarnings("deprecation")
	public static String getLocalMacAddress(Context context) {
		String mac = null;
		try {
			WifiManager wm = context == null ? null
					: (WifiManager) appContext(context).getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		} catch (RuntimeException e) {
			mac = null;
		}
		if (TextUtils.isEmpty(mac) || UNKNOWN_MAC.equals(mac)) {
			mac = interfaceMac();
		}
		return nonNull(mac);
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	@SuppressWarnings("deprecation")
	public static String getSerialNum() {
		String serial;
		try {
			serial = Build.getSerial();
		} catch (RuntimeException e) {
			serial = Build.SERIAL;
		}
		return nonNull(serial);
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		if (context == null) {
			return "";
		}
		try {
			return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// The hardware address of the first network interface that has one, "" if none.
	private static String interfaceMac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] addr = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (addr == null || addr.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : addr) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// No interfaces readable.
		}
		return "";
	}

	private static String orFallback(Context context, String value, String key) {
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		SharedPreferences prefs = context == null ? null
				: appContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String saved = prefs == null ? null : prefs.getString(key, null);
		if (!TextUtils.isEmpty(saved)) {
			return saved;
		}
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			sb.append(random.nextInt(10));
		}
		String made = sb.toString();
		if (prefs != null) {
			prefs.edit().putString(key, made).commit();
		}
		return made;
	}

	private static Context appContext(Context context) {
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
