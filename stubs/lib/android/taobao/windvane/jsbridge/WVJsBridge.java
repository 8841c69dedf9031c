// Stand-in for the WindVane SDK's WVJsBridge: the switch that lets pages call the container's
// JavaScript APIs (WVApiManager exposes them only while it is on).
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.util.TaoLog;

public class WVJsBridge {
	private static final WVJsBridge sInstance = new WVJsBridge();

	private volatile boolean inited = false;
	private volatile boolean enabled = true;

	private WVJsBridge() {
	}

	public static WVJsBridge getInstance() {
		return sInstance;
	}

	public synchronized void init() {
		if (!inited) {
			inited = true;
			TaoLog.d("WVJsBridge", "init, enabled=" + enabled);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return inited && enabled;
	}
}
