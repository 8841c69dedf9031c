/*
 * Wraps the platform CookieManager for reading and writing cookies, and onCreate sets up
 * CookieSyncManager and turns cookie acceptance on. On API 10 it swaps, by reflection on a pool
 * thread, the private handler of WebSyncManager for a SyncHandler on the same looper. SyncHandler
 * then moves cookies from memory to storage every five minutes by invoking the private
 * syncFromRamToFlash and rescheduling itself. SYNC_MESSAGE is shared state: it starts at 101 and
 * is overwritten with the platform's own value before the swap.
 */
package android.taobao.windvane.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.stat.UserTrackUtil;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WVCookieManager {
	private static final String TAG = "WVCookieManager";
	
	/**
	 * Message code the replacement handler listens for; taking the platform's value lets
	 * removeMessages clear the pending platform sync.
	 */
	private static int SYNC_MESSAGE = 101;
	/**
	 * 5 * 60 * 1000 = 300000 ms between syncs.
	 */
	private static int SYNC_LATER_INTERVAL = 5 * 60 * 1000;// 5min
	
	public static void onCreate (Context ctx){
		CookieSyncManager.createInstance(ctx);
		//API 10 上替换WebSyncManager的同步Handler
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
			tweakWebSyncHandler();
		}
		//默认允许cookie setting
		CookieManager.getInstance().setAcceptCookie(true);
	}
	
	public static String getCookie(String url) {
		String value = null;
		// An empty or null url returns null without querying CookieManager.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		value = CookieManager.getInstance().getCookie(url);
		if (TaoLog.getLogStatus()) {
			TaoLog.i(TAG, "get cookie ;url: " + url);
		}
		return value;
	}
	
	/**
	 * 设置cookie
	 * 
	 * @param url
	 * @param value
	 */
	public static void setCookie(String url, String value) {
		// A null value is ignored, but an empty string is still written.
		if (TextUtils.isEmpty(url) || value == null) {
			return;
		}
		if (TaoLog.getLogStatus()) {
			TaoLog.i(TAG, "set cookie ;url: " + url);
		}
		CookieManager.getInstance().setCookie(url, value);
	}
	
	private static void tweakWebSyncHandler() {
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Field newsyncfield = Class.forName("android.webkit.WebSyncManager").getDeclaredField(
							"SYNC_MESSAGE");
					newsyncfield.setAccessible(true);
					SYNC_MESSAGE = (Integer) newsyncfield.get(null);
					
					Field syncfield = Class.forName("android.webkit.WebSyncManager").getDeclaredField("mHandler");
					syncfield.setAccessible(true);
					
					Handler sysHandler = (Handler) syncfield.get(CookieSyncManager.getInstance());
					// Each retry waits 300 ms, so it gives up after about 1.5 s and reports an
					// event.
					int i = 0;
					// mHandler可能尚未创建，最多重试5次
					for (; i < 5; i++) {
						if (sysHandler == null) {
							Thread.sleep(300);
							sysHandler = (Handler) syncfield.get(CookieSyncManager.getInstance());
							continue;
						} else {
							if (TaoLog.getLogStatus()) {
								TaoLog.d(TAG, "tweakWebSyncHandler sys handler is create success." + i);
							}
							break;
						}
					}
					if (sysHandler == null) {
						TaoLog.w(TAG, "tweakWebSyncHandler sys handler is not create.");
						UserTrackUtil.commitEvent("Page_WindVane", 21042, "CookieSyncManager can't get syncHandler", "", "", "");
						return ;
					}
					// Drops the platform's pending sync so only the replacement schedules syncs;
					// reusing the old looper keeps them on the same thread.
					sysHandler.removeMessages(SYNC_MESSAGE);
					
					SyncHandler syncHandler = new SyncHandler(sysHandler.getLooper());
					syncfield.set(CookieSyncManager.getInstance(), syncHandler);
					Message msg = syncHandler.obtainMessage(SYNC_MESSAGE);
					syncHandler.sendMessageDelayed(msg, SYNC_LATER_INTERVAL);
					if (TaoLog.getLogStatus()) {
						TaoLog.v(TAG, "tweakWebSyncHandler syncHandler: " + sysHandler);
					}
				} catch (Throwable e) {
			        // Any reflection failure, such as a field missing on the device, leaves the
			        // platform handler in place and is reported.
			        TaoLog.e(TAG, "tweakWebSyncHandler exception: " + e);
					UserTrackUtil.commitEvent("Page_WindVane", 21042,
							"CookieSyncManager hack syncHandler exception", "", "", "");
				}
			}
		});

	}
	
	/**
	 * 定时将cookie从内存同步到闪存的Handler
	 */
	static class SyncHandler extends Handler {
		public SyncHandler(Looper looper) {
			super(looper);
		}
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void handleMessage(Message msg) {
			// Reschedules after every sync attempt, even a failed one, so syncing repeats each
			// interval while the looper runs.
			if (msg.what == SYNC_MESSAGE) {
				if (TaoLog.getLogStatus()) {
					TaoLog.v("SyncHandler", "*** WebSyncManager sync *** handle message: " + msg.what);
				}
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						Method syncFromRamToFlash = Class.forName("android.webkit.WebSyncManager").getDeclaredMethod("syncFromRamToFlash");
						syncFromRamToFlash.setAccessible(true);
						syncFromRamToFlash.invoke(CookieSyncManager.getInstance());
					}
				} catch (Throwable e) {
					TaoLog.e("SyncHandler", "handleMessage exception: " + e);
					UserTrackUtil.commitEvent("Page_WindVane", 21042,
							"CookieSyncManager sync exception", "", "", "");
				}
				Message newmsg = this.obtainMessage(SYNC_MESSAGE);
				this.sendMessageDelayed(newmsg, SYNC_LATER_INTERVAL);
			}
		}
	}
	
}
