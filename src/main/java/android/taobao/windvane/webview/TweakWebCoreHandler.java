package android.taobao.windvane.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.util.TaoLog;

import java.lang.reflect.Field;

/**
 * On the old WebKit web view (before Android 4.4) an exception in the web core thread's handler
 * kills the app. This wraps that handler once so such an exception is logged instead. Newer
 * systems have no such handler and are left alone.
 */
public class TweakWebCoreHandler {
	private static final String TAG = "TweakWebCoreHandler";
	private static boolean tried = false;

	public static synchronized void tryTweakWebCoreHandler() {
		if (tried) {
			return;
		}
		// Set before trying, so a failed attempt is not repeated on later calls.
		tried = true;
		if (Build.VERSION.SDK_INT >= 19) {
			return;
		}
		try {
			Field field = Class.forName("android.webkit.WebViewCore").getDeclaredField("sWebCoreHandler");
			field.setAccessible(true);
			Object original = field.get(null);
			// A handler already wrapped is not wrapped again.
			if (original instanceof Handler && !(original instanceof SafeCoreHandler)) {
				field.set(null, new SafeCoreHandler((Handler) original));
			}
		} catch (Throwable e) {
			TaoLog.w(TAG, "tryTweakWebCoreHandler: " + e);
		}
	}

	private static class SafeCoreHandler extends Handler {
		private final Handler original;

		SafeCoreHandler(Handler original) {
			// The same looper, so messages still run on the web core thread.
			super(original.getLooper());
			this.original = original;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				original.handleMessage(msg);
			} catch (Throwable e) {
				TaoLog.e(TAG, "web core message " + msg.what + " failed: " + e);
			}
		}
	}
}
