// Stand-in for the WindVane SDK's WVApiManager: the JavaScript API objects of one web view by name
// (WVCamera is always there), paused and resumed with it and dropped when it is destroyed.
package android.taobao.windvane.jsbridge.api;

import android.content.Context;
import android.taobao.windvane.util.TaoLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVApiManager {
	private final Map<String, Object> apis = new ConcurrentHashMap<String, Object>();
	private volatile boolean paused = false;

	public WVApiManager(Context context) {
		apis.put("WVCamera", new WVCamera(context));
	}

	public void addJsApi(String name, Object api) {
		if (name != null && api != null) {
			apis.put(name, api);
		}
	}

	public Object getJsApi(String name) {
		return name == null ? null : apis.get(name);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		TaoLog.d("WVApiManager", "destroy " + apis.keySet());
		apis.clear();
	}
}
