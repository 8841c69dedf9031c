/*
 * Handles the applist reply for AppManager.refresh. Only a 200 result is acted on; any other code
 * is dropped without calling the callback.
 */
package unnamed;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IUrlRequestService;
import com.taobao.dp.service.IServerListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthListener implements IServerListener {
    final AppManager manager;
    final IDeviceSecurity security;
    final AuthCallback callback;
    final IUrlRequestService service;

    AuthListener(AppManager manager, IDeviceSecurity security, AuthCallback callback, IUrlRequestService service) {
        this.manager = manager;
        this.security = security;
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void onServerEvent(ServerResult result) {
        if (result.getCode() == 200) {
            Map ret = new HashMap();
            String strData = result.getData().toString();
            try {
                JSONObject jsonObject = new JSONObject(strData);
                // The auth value is the JSON array text that parseApps reads. A missing key or bad
                // JSON skips the callback and is only logged.
                String strApps = jsonObject.getString("auth");
                manager.selectApps(security.getDeviceInfo(), AppManager.parseApps(strApps));
                callback.onAuthReady(manager, security, service);
                // The cache is written after the callback runs and stores the encoded list with
                // the current time in milliseconds. A failure in encoding or saving is ignored.
                try {
                    Codec.init();
                    ret.put("appbases", Codec.encode(strApps));
                    ret.put("time", String.valueOf(System.currentTimeMillis()));
                    manager.saveAuth(ret);
                } catch (Exception e1) {

                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }
}
