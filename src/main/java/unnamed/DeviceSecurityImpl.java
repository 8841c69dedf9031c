/*
 * Implements IDeviceSecurity around a DeviceConstants requestor. init loads the app key if needed
 * and builds the requestor with the given URL service. After that, transform sends a sealed token
 * through the requestor and caches the token it returns, which getDeviceToken then reports.
 */
package unnamed;

import android.content.Context;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IUrlRequestService;

public class DeviceSecurityImpl implements IDeviceSecurity {
	protected String deviceToken;
	protected Context context;
	 protected String appKey;
	protected DeviceConstants requestor;
	// The dp server's host and address: this machine unless the system properties dp.host / dp.url say otherwise.
	public static String HOST = System.getProperty("dp.host", "127.0.0.1");
	/**
	 * Both values are read once, when the class loads; setting dp.host alone also changes this URL
	 * unless dp.url is set too.
	 */
	public static String URL = System.getProperty("dp.url", "http://" + HOST + "/m/um.htm");

	protected DeviceSecurityImpl(Context context) {
		this.context = context;
	}

	@Override
	public String transform(String sealedToken) {
		// Needs init to have run first; otherwise requestor is null and this throws
		// NullPointerException.
		requestor.request(sealedToken);
		deviceToken = requestor.getToken();
		return deviceToken;
	}

	public void loadAppKey() {
		appKey = SecurityBridge.readAppKey(context);
	}

	public void init(IUrlRequestService service) {
		// readAppKey returns "" rather than null when its lookup fails, so a failed load is not
		// repeated by later init calls.
		if (appKey == null)
			loadAppKey();
		
		requestor = new DeviceConstants(context, service, this);
	}

	@Override
	public String getDeviceToken() {
		return deviceToken;
	}

	@Override
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	@Override
	public String getDeviceInfo() {
		// Returns the app key loaded by loadAppKey, or null before it has run.
		return appKey;
	}

	@Override
	public Context getContext() {
		return context;
	}
}
