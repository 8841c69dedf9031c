package unnamed;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IUrlRequestService;

/**
 * Told by AppManager.refresh when the authorised-app list is ready (from the cache or the server):
 * AppManager.getMatchedApp() is this app's entry, the other installed ones are in its list.
 */
public interface AuthCallback {

	void onAuthReady(AppManager manager, IDeviceSecurity security, IUrlRequestService service);
}
