package unnamed;

import android.content.Context;

import com.taobao.dp.http.IUrlRequestService;

/** Holds the URL request service that the device-protection client sends its requests through. */
public class NetworkMonitor {

	private static NetworkMonitor instance;
	private IUrlRequestService service;

	/**
	 * There is one instance per process, made on the first call. Synchronized so that racing
	 * threads get the same one.
	 */
	public static synchronized NetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	/**
	 * A later call replaces the service set earlier.
	 */
	public void register(IUrlRequestService service) {
		this.service = service;
	}
}
