/*
 * Republishes cross-activity lifecycle callbacks as in-process broadcasts through
 * LocalBroadcastManager. The constructor registers the given receiver for four action strings.
 * Each callback then logs and sends an Intent that carries only the matching action, so the
 * receiver learns which event happened but not which activity caused it. The action strings
 * registered in the filter and the ones sent must match exactly, including the CROSS_STOPED
 * spelling, or the event reaches no one.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.taobao.util.TaoLog;

import com.taobao.android.ski.gear.SkiApplication;
import com.taobao.tao.lifecycle.CrossActivityLifecycleReceiver;

/**
 * Send cross Activities events local broadcast, so that they can respond them
 */
public class CrossActivityBroadcaster implements SkiApplication.CrossActivityLifecycleCallback {
    /**
     * Kept so every callback can reach the application-level broadcast manager that the receiver
     * was registered with.
     */
    private final Application application;
    
    public CrossActivityBroadcaster(Application application, CrossActivityLifecycleReceiver observer) {
        this.application = application;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.application);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taobao.intent.action.CROSS_CREATED");
        filter.addAction("com.taobao.intent.action.CROSS_DESTROYED");
        filter.addAction("com.taobao.intent.action.CROSS_STARTED");
        filter.addAction("com.taobao.intent.action.CROSS_STOPED");
        // From here on the receiver hears every broadcast in this process with one of these four
        // actions, whether this class or any other code sends it.
        broadcastManager.registerReceiver(observer, filter);
    }

    @Override
    public void onCreated(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle", 
                "onActivityCreated");
        // sendBroadcast only queues the Intent for delivery on the main thread, so the receiver
        // runs after this callback returns.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.application.getApplicationContext());
        Intent intent = new Intent("com.taobao.intent.action.CROSS_CREATED");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onStarted(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle", 
                "onActivityStarted");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.application.getApplicationContext());
        Intent intent = new Intent("com.taobao.intent.action.CROSS_STARTED");
        broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onStopped(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle", 
                "onActivityStopped");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.application.getApplicationContext());
        // Must stay spelled CROSS_STOPED to match the filter registered in the constructor.
        Intent intent = new Intent("com.taobao.intent.action.CROSS_STOPED");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroyed(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle", 
                "onActivityDestroyed");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.application.getApplicationContext());
        Intent intent = new Intent("com.taobao.intent.action.CROSS_DESTROYED");
        broadcastManager.sendBroadcast(intent);
    }
}
