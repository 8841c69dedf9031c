package android.taobao.windvane.app.update;

import android.taobao.windvane.app.WebAppInfo;

/**
 * Told by UpdateManager.checkUpdate (only-check mode, on the main thread) that a newer version of
 * a web app is available.
 */
public interface UpdateListener {
	/**
	 * Runs on the main thread, so long work belongs on another thread.
	 */
	void onUpdate(WebAppInfo current, WebAppInfo newer);
}
