package unnamed;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Iterator;
import java.util.Map;

/**
 * Collects the device fingerprint. Its fields hold, in the order StrategyRegistry reads
 * them: first wifi (MAC), second aid (Android id), third imei, fourth imsi, fifth phone (line 1
 * number), sixth os (release), seventh resolution ("WxH" pixels), eighth bluetooth (address), ninth
 * sim (serial), tenth serial (Build.SERIAL), eleventh sd (external storage bytes), twelfth cpu (the
 * first /proc/cpuinfo value), thirteenth freq (max kHz), fourteenth ram (bytes), fifteenth storage
 * (data partition bytes), sixteenth model, seventeenth utdid (of the kept UT record). A value the
 * device does not give (no permission, no hardware) stays null.
 */
public final class DeviceInfoFactory {

	/**
	 * Collects the fingerprint once per install and keeps it in the store named storeName, so it
	 * stays the same from run to run. Without a context (no DeviceConstants made yet) only the values
	 * that need none are collected, and nothing is kept.
	 */
	public static DeviceFingerprint create(String storeName) {
		DeviceFingerprint bean = new DeviceFingerprint();
		// This is null until a DeviceConstants has been made.
		Context context = DeviceConstants.appContext;
		SharedPreferences prefs = context == null ? null : context.getSharedPreferences(storeName, 0);
		// collect sets "sixth" before anything that needs a context, and the release is always
		// given. Its presence therefore marks a kept fingerprint. The kept value is not refreshed
		// after an OS update.
		if (prefs != null && prefs.contains("sixth")) {
			BeanUtil.populateBean(bean, prefs.getAll());
			return bean;
		}
		collect(bean, context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			Map values = BeanUtil.beanToMap(bean);
			for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				// putString with a null value removes the key. A value the device did not give is
				// therefore absent from the store and comes back null.
				editor.putString((String) e.getKey(), (String) e.getValue());
			}
			editor.commit();
		}
		return bean;
	}

	private static void collect(DeviceFingerprint bean, Context context) {
		bean.setSixth(Build.VERSION.RELEASE);
		bean.setTenth(Build.SERIAL);
		bean.setSixteenth(Build.MODEL);
		try {
			// If reading the CPU values throws, the values after it are still collected.
			bean.setTwelfth(CpuInfo.getCpuInfoField());
			bean.setThirteenth(String.valueOf(CpuInfo.getMaxCpuFreq()));
		} catch (RuntimeException e) {
			Logger.logException(e);
		}
		// The data partition needs no context, so it is read before the early return.
		bean.setFifteenth(totalBytes(Environment.getDataDirectory().getPath()));
		if (context == null) {
			return;
		}
		bean.setSecond(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		bean.setSeventh(dm.widthPixels + "x" + dm.heightPixels);
		// When external storage is not mounted, eleventh stays null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			bean.setEleventh(totalBytes(Environment.getExternalStorageDirectory().getPath()));
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			bean.setFourteenth(String.valueOf(mi.totalMem));
		}
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A missing service or a null connection info throws NullPointerException, which is
			// caught here.
			bean.setFirst(wifi.getConnectionInfo().getMacAddress());
		} catch (RuntimeException e) {
			Logger.logException(e);
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				// If one call throws, the calls after it are skipped as well. A refused
				// getDeviceId leaves fourth, fifth and ninth null.
				bean.setThird(tm.getDeviceId());
				bean.setFourth(tm.getSubscriberId());
				bean.setFifth(tm.getLine1Number());
				bean.setNinth(tm.getSimSerialNumber());
			} catch (RuntimeException e) {
				// reading the phone's ids needs a permission the app may not have
				Logger.logException(e);
			}
		}
		try {
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			if (bt != null) {
				bean.setEighth(bt.getAddress());
			}
		} catch (RuntimeException e) {
			Logger.logException(e);
		}
		// This is null when no UT record is kept, which leaves seventeenth null.
		DeviceInfo ut = DeviceStorage.loadDevice(context);
		if (ut != null) {
			bean.setSeventeenth(ut.getUtdid());
		}
	}

	/**
	 * Returns the size in bytes as text, or null when StatFs cannot read the path.
	 */
	private static String totalBytes(String path) {
		try {
			return String.valueOf(new StatFs(path).getTotalBytes());
		} catch (RuntimeException e) {
			Logger.logException(e);
			return null;
		}
	}
}
