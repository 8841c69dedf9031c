/*
 * Static entry point that prepares the hybrid web layer: it stores the application context in
 * GlobalConfig, starts cookie handling, applies app parameters, initializes the security manager
 * and tracking, and sets up the cache. Two init paths exist. The deprecated path takes cache
 * settings plus an assets path and unpacks resources right away, with parameters supplied
 * separately through initParameter. The WVAppParams path applies parameters inline and initializes
 * the cache last. The remaining methods forward to CacheManager, TaoLog or the shared
 * GlobalConfig.baseUrl.
 */
package android.taobao.windvane;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.taobao.windvane.cache.CacheManager;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.stat.UserTrackUtil;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.WVCookieManager;

public class HybridPlugin {
    
    public static WVIAdapter wvAdapter = null;

    @Deprecated
    public static void init(Context ctx) {
        init(ctx, null, CacheManager.Mode.MODE_ONLINE, "");
    }

    @Deprecated
    public static void init(Context ctx, String cacheDir, int cacheConfig, String assetsPath) {
        // getApplicationContext() must return an Application, or this cast throws
        // ClassCastException.
        GlobalConfig.getInstance().setContext((Application) ctx.getApplicationContext());
        WVCookieManager.onCreate(ctx);
        CacheManager.getInstance().init(ctx, cacheDir, cacheConfig);
        // A null assetsPath skips unpacking, leaving only cache setup.
        if (assetsPath != null) {
            CacheManager.getInstance().unPackRes(ctx, assetsPath);
        }
        // ctx itself must be a ContextWrapper, such as an Activity, Service or Application, or
        // this cast throws.
        android.taobao.windvane.security.SecurityManager.getInstance().init((ContextWrapper) ctx);
    }

    @Deprecated
    public static void initParameter(String imei, String imsi, String appKey, String ttid) {
        // appSecret is passed as null.
        initParameter(imei, imsi, appKey, ttid, null);
    }

    @Deprecated
    public static void initParameter(String imei, String imsi, String appKey, String ttid, String appSecret) {
        WVAppParams wvAppParams = new WVAppParams();
        wvAppParams.imei = imei;
        wvAppParams.imsi = imsi;
        wvAppParams.ttid = ttid;
        wvAppParams.appKey = appKey;
        wvAppParams.appSecret = appSecret;

        // Tracking is started only after the parameters are in GlobalConfig.
        GlobalConfig.getInstance().initParams(wvAppParams);
        //埋点初始化
        UserTrackUtil.init();
    }

    public static void init(Context ctx, WVAppParams wvAppParams) {
        init(ctx, null, CacheManager.Mode.MODE_ONLINE, wvAppParams);
    }

    public static void init(Context ctx, String cacheDir, int cacheConfig, WVAppParams wvAppParams) {
        GlobalConfig.getInstance().setContext((Application) ctx.getApplicationContext());
        WVCookieManager.onCreate(ctx);
        // Parameters are applied before security and tracking setup, and the cache is initialized
        // after both.
        GlobalConfig.getInstance().initParams(wvAppParams);
        android.taobao.windvane.security.SecurityManager.getInstance().init((ContextWrapper) ctx);
        //埋点初始化
        UserTrackUtil.init();
        CacheManager.getInstance().init(ctx, cacheDir, cacheConfig);
    }

    public static void preloadResource(Context ctx, String assetsPath) {
        // The config update runs before unpacking the bundled resources at assetsPath.
        CacheManager.getInstance().updateConfig(true);
        CacheManager.getInstance().unPackRes(ctx, assetsPath);
    }

    public static void  openLog(boolean bSet) {
        TaoLog.setLogSwitcher(bSet);
    }

    public static void clearCache(Context context) {
        CacheManager.getInstance().clearCache(context);
    }

    public static boolean isTrustedUrl(String url) {
        return CacheManager.getInstance().isTrustedUrl(url);
    }

    /**
     * Overwrites the shared static baseUrl: 1 and 2 pick the alternate endpoints, and any other
     * value, including 0 or a negative, picks the default.
     */
    public static void setEnvMode(int mode) {
        if (mode == 1) {//预发环境
            GlobalConfig.baseUrl = "http://api-pre.example/rest/api3.do";
        } else if (mode == 2) {
            GlobalConfig.baseUrl = "http://api-test.example/rest/api3.do";
        } else {//默认线上环境
            GlobalConfig.baseUrl = "http://api.example/rest/api3.do";
        }
    }
}
