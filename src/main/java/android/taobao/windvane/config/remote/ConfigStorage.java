/*
 * Stores and reads configuration strings and longs in named SharedPreferences files through one
 * statically held Application. init must run first with a non-null Application. Until then every
 * put does nothing and every get returns "" or 0. Once init succeeds, later calls to it are
 * ignored. Puts also skip a null file name or key. Each put commits its own edit before returning.
 */
package android.taobao.windvane.config.remote;

import android.app.Application;
import android.content.SharedPreferences;

public class ConfigStorage {
	/**
	 * Six hours in milliseconds: 6 * 3600 * 1000 = 21,600,000.
	 */
	public static final long DEFAULT_MAX_AGE = 6 * 3600 * 1000;
	/**
	 * Twenty minutes in milliseconds: 20 * 60 * 1000 = 1,200,000.
	 */
	public static final long DEFAULT_SMALL_MAX_AGE = 20 * 60 * 1000;

	private static boolean inited = false;
	private static Application mContext;

	public static void init(Application context) {
		if (inited) {
			return;
		}
		if (context != null) {
			mContext = context;
			inited = true;
		}
	}

	public static void putStringVal(String spName, String configKey,
			String configVal) {
		if (inited && spName != null && configKey != null) {
			// Mode 0 is a private preferences file.
			SharedPreferences sp = mContext.getSharedPreferences(spName, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(configKey, configVal);
			// commit writes synchronously, so a get that follows sees the value.
			editor.commit();
		}
	}

	public static void putLongVal(String spName, String configKey,
			long configVal) {
		if (inited && spName != null && configKey != null) {
			SharedPreferences sp = mContext.getSharedPreferences(spName, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(configKey, configVal);
			editor.commit();
		}
	}

	public static String getStringVal(String spName, String configKey) {
		// Returned when not initialised, when the key is missing, or when the stored value is not
		// a string.
		String returnVal = "";
		if (inited) {
			SharedPreferences sp = mContext.getSharedPreferences(spName, 0);
			try {
				returnVal = sp.getString(configKey, "");
			} catch (ClassCastException e) {
				e.printStackTrace();
			}

		}
		return returnVal;
	}

	public static long getLongVal(String spName, String configKey) {
		long returnVal = 0;
		if (inited) {
			SharedPreferences sp = mContext.getSharedPreferences(spName, 0);
			try {
				returnVal = sp.getLong(configKey, 0);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}

		}
		return returnVal;
	}

}
