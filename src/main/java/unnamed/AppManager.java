/*
 * Keeps the list of apps the server authorizes, caches it for up to a day, and picks out the ones
 * that are installed. refresh reads the cache from the AppManager preferences. A fresh cache goes
 * straight through selectApps to the callback; otherwise an applist request is sent, and
 * AuthListener later calls selectApps, the callback and saveAuth. selectApps keeps only installed
 * entries, putting the one whose app value equals the device info in matchedApp and the others in
 * the apps list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IUrlRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppManager {
    Context context;
    /**
     * Null until selectApps first runs.
     */
    List apps = null;
    SharedPreferences prefs = null;
    private AppInfo matchedApp;

    public AppManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("AppManager", 0);
    }

    /**
     * Returns null both for an empty array and for any parse error, and an error part way through
     * drops the entries already read. A key that is absent leaves the matching AppInfo field
     * unset.
     */
    public static List parseApps(String json) {
        List ret = null;
        List apps = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                if (jsonObject.has("app")) {
                    appInfo.setApp(jsonObject.getString("app"));
                }
                if (jsonObject.has("authority")) {
                    appInfo.setAuthority(jsonObject.getString("authority"));
                }
                if (jsonObject.has("package")) {
                    appInfo.setPackageName(jsonObject.getString("package"));
                }
                if (jsonObject.has("version")) {
                    appInfo.setVersion(jsonObject.getString("version"));
                }
                apps.add(appInfo);
            }
            if (apps.size() != 0) {
                ret = apps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only installed packages are kept. The one whose app value equals deviceId becomes
     * matchedApp, and the rest go to apps. A null apps list (parseApps found none) leaves apps
     * empty.
     */
    final void selectApps(String deviceId, List apps) {
        // apps is rebuilt on every call, but matchedApp is not cleared, so a match from an earlier
        // call stays when this call finds none.
        this.apps = new ArrayList();
        if (apps == null)
            return;
        Iterator iterator = apps.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = (AppInfo) iterator.next();
            if (isInstalled(appInfo.getPackageName())) {
                if (deviceId.equals(appInfo.getApp())) {
                    matchedApp = appInfo;
                } else {
                    this.apps.add(appInfo);
                }
            }
        }
    }

    /**
     * Returns appbases as decoded text, or null when nothing is cached or decoding fails. A failed
     * decode also clears every stored preference. time defaults to "0".
     */
    private Map loadCachedAuth() {
        Map ret = new HashMap();
        String appbases = null;
        String cachedAppbases = prefs.getString("appbases",null);
        if (cachedAppbases != null) {
            try {
                Codec.init();
                appbases = Codec.decode(cachedAppbases);
            } catch (Exception e) {
                Logger.logException(e);
                prefs.edit().clear().commit();
            }
        } else {
            appbases = cachedAppbases;
        }
        ret.put("appbases", appbases);
        ret.put("time",prefs.getString("time", "0"));
        return ret;
    }

    /**
     * Returns false for a null or empty name and for a package the package manager does not know.
     */
    private boolean isInstalled(String packageName) {
        boolean ret = false;
        if ((packageName != null) && (!"".equals(packageName))) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    ret = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return ret;
    }

    public final AppInfo getMatchedApp() {
        return matchedApp;
    }

    public final void refresh(IDeviceSecurity security, IUrlRequestService service, AuthCallback callback) {
        try {
            Map cachedAuth = loadCachedAuth();
            String appbases = (String) cachedAuth.get("appbases");
            // Whole days come from integer division. A cache 30 hours old gives 1 and is fetched
            // again; one 23 hours old gives 0 and is used.
            long lastFetchDate = Long.valueOf((String) cachedAuth.get("time"));
            long currentDay = System.currentTimeMillis();
            long deltaDay = (currentDay - lastFetchDate) / 1000L / 60L / 60L / 24L;
            // A cached list less than a day old skips the network.
            if (appbases != null && deltaDay < 1) {
                selectApps(security.getDeviceInfo(), parseApps(appbases));
                callback.onAuthReady(this, security, service);
                return;
            }
            // No cache, or one a day old or more: fetch once more.
            JSONObject appListReq = new JSONObject();
            ApiRequest requestWrapper = new ApiRequest(service, security, new AuthListener(this, security, callback, service));
            requestWrapper.request(ApiAction.appList, appListReq);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears every stored key first, so only the given entries remain. Each value must be a
     * String, and commit writes before returning.
     */
    public final void saveAuth(Map map) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        Set keySet = map.keySet();
        if (keySet != null) {
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String k = (String) iterator.next();
                editor.putString(k, ((String) map.get(k)).toString());
            }
        }
        editor.commit();
    }
}
