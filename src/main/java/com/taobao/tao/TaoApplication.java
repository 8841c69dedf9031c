/*
 * Application subclass that stores itself in a static field and, on create, runs a one-time init
 * before registering the cross-activity lifecycle callbacks and starting the main initializer. It
 * overrides database opening so that secondary processes get their own prefixed database files,
 * and on old SDKs it retries after deleting a database that fails to open. Static helpers build
 * the TTID string, hold a network-permission flag, estimate server time from a recorded base plus
 * elapsed boot time, and dispatch work to the main thread. An inner receiver reinitializes the
 * image pool and TTID when storage state changes.
 */
package com.taobao.tao;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.android.lifecycle.PanguApplication;
import com.taobao.ecoupon.GlobalConfig;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.lifecycle.CrossActivityLifecycleReceiver;
import com.taobao.tao.util.TaoHelper;

import unnamed.AlipayTask;
import unnamed.AppContextInitializer;
import unnamed.CrossActivityBroadcaster;
import unnamed.LifecycleLogger;
import unnamed.RemoteConfigInitializer;
import unnamed.UserTrackLifecycle;

public class TaoApplication extends PanguApplication{
    private static final String TAG = "TaoApplication";
    public static long TIME_FLAG_ERROR = -1;
    public static long TIME_FLAG_LOADING = 0;

    public static String apiBaseUrl2;
    public static String apiBaseUrl;
    public static String apiSecureBaseUrl;
    
    public static Activity activity;
    public static Application context;

    /**
     * Starts at TIME_FLAG_ERROR, so getServerTime falls back to the device clock until a positive
     * base is stored.
     */
    public static  long mServerBaseTime = TIME_FLAG_ERROR;

    public static long mLocalTime = 0;
    
    public static String sTTID = null;
    public static String sTTIDSTR = null;
    /**
     * Only netPermit changes it, from false to true; nothing shown sets it back.
     */
    private  static boolean sNetPermit = false;
    
    public static boolean isWapAlipay = false;
    
    public static volatile boolean sHasActivityStarted = false;
    
    private volatile boolean isInitialized = false;

    public class SdCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            // Any of these seven media actions, including MOUNTED, triggers the same
            // reinitialization.
            if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_NOFS)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // 存储卡状态变化时重新初始化图片池和TTID
                ImagePool.instance().Init(context, "anclient", ".*taobao.*|.*cdn.*");
                TaobaoInitializer.instance().initTTID();
            }
        }

    }
    
    @Override
    public void onCreate() {
    	TaoLog.Loge("startTime", String.valueOf(System.currentTimeMillis()));
        // The static context is assigned before super.onCreate and init, which read it.
        context = this;
        super.onCreate();
        init();
        initCore();
        TaoLog.Loge("start init time", String.valueOf(System.currentTimeMillis()));
        
    }
    
    public void initCore(){
        // The four callbacks are registered in this order before the initializer starts.
        registerCrossActivityLifecycleCallback(new UserTrackLifecycle());
        registerCrossActivityLifecycleCallback(new RemoteConfigInitializer());
        registerCrossActivityLifecycleCallback(new LifecycleLogger());
        registerCrossActivityLifecycleCallback(new CrossActivityBroadcaster(this, new CrossActivityLifecycleReceiver(this)));
        TaobaoInitializer.instance().start(this);
        
    }
    
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
        SQLiteDatabase.CursorFactory factory) {
        String processName = TaoHelper.getProcessName(this, android.os.Process.myPid());
        // An empty process name, or the main process name, leaves the database name unchanged.
        if(!TextUtils.isEmpty(processName)) {
            Log.i("SQLiteDatabase", processName);
            //不为主进程时，为数据库名添加前缀，隔离各进程使用的数据库
            if(!processName.equals("com.yunos.dd")) {
                String[] pname = processName.split(":");
                if(pname != null && pname.length > 1) {
                    // For example, process "com.yunos.dd:remote" opening "cache.db" gets
                    // "remote_cache.db", keeping each process's data apart.
                    name = pname[1] + "_" + name;
                    Log.i("SQLiteDatabase", "openOrCreateDatabase:" + name);
                    TaoLog.Logd("SQLiteDatabase", "openOrCreateDatabase:" + name);
                    return hookDatabase(name, mode, factory);
                }
            }
            
        }
        return hookDatabase(name, mode, factory);
    }
    
    public SQLiteDatabase hookDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        SQLiteDatabase database = null;
        // Below SDK 11 a failed open deletes the database and retries once; if the delete fails,
        // null is returned. From SDK 11 on, exceptions propagate to the caller.
        if(Build.VERSION.SDK_INT < 11) {
            try {
                database = super.openOrCreateDatabase(name, mode, factory);
            } catch(SQLiteException e) {
                TaoLog.Logd("SQLiteDatabase", "fail to openOrCreateDatabase:" + name);
                if(deleteDatabase(name)) {
                    database = super.openOrCreateDatabase(name, mode, factory);
                }
            }
        } else {
            database = super.openOrCreateDatabase(name, mode, factory);
        }
        return database;
    }

    private void init(){
        // The isInitialized flag makes repeated calls no-ops after the first one completes.
        if(!isInitialized) {
            
            AlipayTask.setStatus(3);
            // 基础上下文
            AppContextInitializer.setAppContext(context);
            // 初始化全局配置
            GlobalConfig.initFromContext(context);

            isInitialized = true;
        }
        
    }
    /**
     * Runs the task on the main thread: at once when called there, otherwise posted to the main
     * looper.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static TaoApplication getInstance(){
        return (TaoApplication)context;
    }

    public static String getVersion() {
        return TaoHelper.getVersionName();
    }
    
   public static String getTTID() {
       // Joins the stored sTTID, "@", a fixed channel prefix and the app version; until sTTID is
       // set, string concatenation renders it as "null".
       return sTTID + "@" + "tvtaodiandian_yunos_" + getVersion();
   }

   public static String getPackageTTID() {
	    return getTTID();
   }
    
   public static void netPermit() {
	   sNetPermit = true;
   }
   
   public static boolean isNetPermit() {
	   return sNetPermit;
   }
   
   public static String getServerTimeString() {
       // Integer division truncates to whole seconds, e.g. 1,003,999 ms gives "1003".
       String stime = String.valueOf(getServerTime() / 1000);
       TaoLog.Logd(TAG,"server time(second) is "+ stime);
       return stime;
   }
   
   // unit is millisecond
   public static long getServerTime() {
       long time = System.currentTimeMillis();
       // A positive base means a server time was recorded together with mLocalTime, an
       // elapsedRealtime reading. For example, base 1,000,000, mLocalTime 5,000 and elapsed 8,000
       // give 1,003,000. Boot-elapsed time is unaffected by changes to the device clock.
       if (mServerBaseTime > 0){
           // 服务器基准时间加上记录后经过的开机时间
           long deta = SystemClock.elapsedRealtime() - mLocalTime;
           time = mServerBaseTime + deta;
       }
       return time;
       
   }
}
