// Stand-in for the Taobao SDK's SafeHandler: a Handler whose message errors are caught and logged
// (rethrown in debug mode); after destroy() nothing more is delivered.
package android.taobao.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Random;

public class SafeHandler extends Handler {
	private static final String TAG = "SafeHandler";
	private static volatile boolean sDebugMode = false;
	private static volatile int sUploadPercent = 0;
	private static final Random sRandom = new Random();

	private volatile boolean mDestroyed = false;

	public SafeHandler() {
		super();
	}

	public SafeHandler(Handler.Callback callback) {
		super(callback);
	}

	public SafeHandler(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}

	/** In debug mode an error in a message is rethrown instead of only logged. */
	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	/** The share (0-100) of caught errors that are reported with their full stack trace. */
	public static void setExceptionUpLoadPercent(int percent) {
		sUploadPercent = Math.max(0, Math.min(100, percent));
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (mDestroyed) {
			return;
		}
		try {
			super.dispatchMessage(msg);
		} catch (RuntimeException e) {
			report(msg, e);
			if (sDebugMode) {
				throw e;
			}
		} catch (Error e) {
			report(msg, e);
			if (sDebugMode) {
				throw e;
			}
		}
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (mDestroyed) {
			return false;
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	/** Drops every pending message and callback; later ones are refused. */
	public void destroy() {
		mDestroyed = true;
		removeCallbacksAndMessages(null);
	}

	private static void report(Message msg, Throwable e) {
		int percent = sUploadPercent;
		if (percent > 0 && sRandom.nextInt(100) < percent) {
			Log.e(TAG, "error in message what=" + msg.what, e);
		} else {
			Log.w(TAG, "error in message what=" + msg.what + ": " + e);
		}
	}
}
