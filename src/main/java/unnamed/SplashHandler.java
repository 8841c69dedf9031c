package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that hands its messages to a callback until cancel() is called; after that
 * queued and later messages are dropped.
 */
public class SplashHandler extends Handler {
	/**
	 * Volatile because cancel() may run on a thread other than the main one, which reads the flag
	 * in dispatchMessage.
	 */
	private volatile boolean mCancelled = false;

	public SplashHandler(Handler.Callback callback) {
		super(Looper.getMainLooper(), callback);
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!mCancelled) {
			super.dispatchMessage(msg);
		}
	}

	public void cancel() {
		mCancelled = true;
		// null removes every callback and message of this handler.
		removeCallbacksAndMessages(null);
	}
}
