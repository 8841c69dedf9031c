// Stand-in for the analytics SDK's DeviceInfo: reads the device's identifiers from the system.
package com.taobao.statistic.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The udid is made once from random bytes and kept in the app's preferences; IMEI and IMSI come
 * from the TelephonyManager when the app may read them, else they are empty (the Android id
 * stands in for a missing IMEI).
 */
public class DeviceInfo {

	private static final String PREFS = "com.taobao.statistic.device";
	private static Device device;

	public static synchronized Device getDevice(Context context) {
		if (device == null && context != null) {
			device = new Device(readUdid(context), readImei(context), readImsi(context));
		}
		return device;
	}

	private static String readUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			byte[] bytes = new byte[18];
			new SecureRandom().nextBytes(bytes);
			udid = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	private static String readImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			// No READ_PHONE_STATE or no telephony: fall back to the Android id.
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	private static String readImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
