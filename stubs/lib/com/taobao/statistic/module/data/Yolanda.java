// Stand-in for the analytics SDK's upload service: it starts and stops, logging, and uploads nothing.
package com.taobao.statistic.module.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Starts only log; with START_NOT_STICKY it is not restarted after a kill.
 */
public class Yolanda extends Service {

	private static final String TAG = "Yolanda";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "created: analytics are only logged, nothing is uploaded");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "start " + startId + (intent == null ? "" : " " + intent.getAction()));
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "destroyed");
		super.onDestroy();
	}
}
