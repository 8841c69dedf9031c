/*
 * Logs the create, start and destroy cross-activity events and ignores stop; its destroy callback
 * is also where the app-wide teardown is triggered.
 */
package unnamed;

import android.app.Activity;
import android.taobao.util.TaoLog;

import com.taobao.android.ski.gear.SkiApplication;

public class LifecycleLogger implements SkiApplication.CrossActivityLifecycleCallback {



    @Override
    public void onCreated(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle","observer create");
        return;
    }

    @Override
    public void onStarted(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle","observer start");
    }

    @Override
    public void onStopped(Activity activity) {
//        no op
    }

    @Override
    public void onDestroyed(Activity activity) {
        TaoLog.Logd("CrossActivityLifecycle","observer destroy");
        // Runs AppDestroyer's full teardown, so registering this callback makes cross-activity
        // destroy release the app's shared resources.
        AppDestroyer.getInstance().destroy();
    }

}
