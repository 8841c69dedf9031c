/*
 * Hooks TBS tracking setup into cross-activity callbacks. onCreated saves the application context
 * and schedules a named task that runs initUserTrack, and onStarted calls
 * TaskScheduler.runPending. onDestroyed calls TBS.uninit when the userTrackEnabled flag that gated
 * setup is true. initUserTrack sets the environment, optional debug mode, key and channel before
 * TBS.init, then applies the crashHandlerEnabled flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.taobao.util.TaoLog;

import com.taobao.android.ski.gear.SkiApplication;
import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.util.BuiltConfig;
import com.taobao.tao.util.Constants;
import com.yunos.dd.R;

public class UserTrackLifecycle implements SkiApplication.CrossActivityLifecycleCallback {
    private Context context;//Used for task closure

    @Override
    public void onCreated(Activity activity) {
        // The application context is kept so the scheduled task, which reads this field when it
        // runs, does not hold the activity.
        this.context = activity.getApplicationContext();
        TaskScheduler.schedule(new TaskScheduler.NamedTask("InitUserTrack"){
            @Override
            public void run() {
                initUserTrack();
            }
        });
    }

    @Override
    public void onStarted(Activity activity) {
        TaskScheduler.runPending();
    }

    @Override
    public void onStopped(Activity activity) {
        return; //no op
    }

    @Override
    public void onDestroyed(Activity activity) {
        if (BuiltConfig.getBoolean(R.string.userTrackEnabled)) {
            TBS.uninit();
        }
    }

    private void initUserTrack() {
        TaoLog.Logd("UserTrackCrossActivityLifecycle", "initUserTrack");

        // 初始化UserTrack
        if (BuiltConfig.getBoolean(R.string.userTrackEnabled)) { // 配置开关
            TaoLog.Logd("UserTrackCrossActivityLifecycle", "userTrackEnabled");
            TBS.setEnvironment(this.context);
            if (BuiltConfig.getBoolean(R.string.userTrackLogEnable)) {
                TaoLog.Logd("UserTrackCrossActivityLifecycle", "userTrackLogEnable");
                TBS.turnDebug();
            }
            TBS.setKey(Constants.appkey, Constants.getAppsecret());
            TBS.setChannel(TaoApplication.getPackageTTID());
            TBS.init();
        }

        // 按配置关闭crash捕获，或禁用其效果
        if (!BuiltConfig.getBoolean(R.string.crashHandlerEnabled)) {
            TBS.CrashHandler.turnOff();
        } else {
            TBS.CrashHandler.disableEffect();
        }
    }
}
