package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IUrlRequestService;

/**
 * The device-protection client's device state. DEVICE_KEY names the store (SharedPreferences) that
 * keeps this install's id, the device token and the fingerprint DeviceInfoFactory collects; UUID is
 * this install's id, made once and kept there (null until a DeviceConstants is made). An instance
 * turns the sealed tokens the server hands out into the device token and keeps the last good one.
 */
public final class DeviceConstants {
	public static final String DEVICE_KEY = "com.taobao.dp.device";
	public static String UUID = null;
	static Context appContext = null;

	private final Context context;
	private final SharedPreferences prefs;
	private String token;

	/**
	 * Loads (or makes) the install id and hands a kept token to security. The service is the one the
	 * client sends through; opening a token needs no request of its own.
	 */
	public DeviceConstants(Context context, IUrlRequestService service, IDeviceSecurity security) {
		this.context = context;
		// Kept static so DeviceInfoFactory can reach preferences without being handed a context.
		// The application context is preferred so this field does not hold on to an Activity.
		appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		prefs = context.getSharedPreferences(DEVICE_KEY, 0);
		// Locked on the class so two instances made at once cannot each generate and store a
		// different id. commit writes before the lock is released, so the second one reads the
		// first one's id.
		synchronized (DeviceConstants.class) {
			String id = prefs.getString("uuid", null);
			if (id == null) {
				id = java.util.UUID.randomUUID().toString();
				prefs.edit().putString("uuid", id).commit();
			}
			UUID = id;
		}
		// A token kept from an earlier run is handed to security before any new one is requested.
		token = prefs.getString("token", null);
		if (token != null) {
			security.setDeviceToken(token);
		}
	}

	/**
	 * Opens a token the server sent sealed (SecurityBridge.getValue, the security library's Get). A
	 * good one becomes the token and is kept; one that does not open leaves getToken() "".
	 */
	public void request(String sealedToken) {
		String opened = SecurityBridge.getValue(sealedToken, context);
		// A token that fails to open clears the in-memory token to "" but leaves the kept one in
		// the store. The next DeviceConstants made therefore restores the last good token.
		token = opened == null ? "" : opened;
		if (token.length() > 0) {
			prefs.edit().putString("token", token).commit();
		}
	}

	public String getToken() {
		return token;
	}
}
