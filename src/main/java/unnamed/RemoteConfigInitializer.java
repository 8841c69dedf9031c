/*
 * On each cross-activity create, saves the application context and submits a named TaskScheduler
 * task that runs a RemoteConfigSyncer with that context; start, stop and destroy do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.taobao.android.ski.gear.SkiApplication;

public class RemoteConfigInitializer implements SkiApplication.CrossActivityLifecycleCallback {
    private Context context;//Used for task closure
    
    @Override
    public void onCreated(Activity activity) {
        // The application context is kept rather than the activity, so the queued task does not
        // hold the activity; the task reads this field when it runs, not when it is submitted.
        this.context = activity.getApplicationContext();
        TaskScheduler.submit(new TaskScheduler.NamedTask("InitRemoteConfig&Agoo") {

            @Override
            public void run() {
        		new RemoteConfigSyncer(context,null,0).run();

            }
            
        });
    }

    @Override
    public void onStarted(Activity activity) {
        return; //no op
    }

    @Override
    public void onStopped(Activity activity) {
        return; //no op
    }

    @Override
    public void onDestroyed(Activity activity) {
        return; //no op
    }

}
