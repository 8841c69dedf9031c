// Stand-in for the WindVane SDK's WVJsPatch: JavaScript patches run in a page once it finished
// loading, each for the URLs its regular expression matches.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.util.TaoLog;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class WVJsPatch {
	private static final WVJsPatch sInstance = new WVJsPatch();

	private final Map<Pattern, String> patches = new ConcurrentHashMap<Pattern, String>();

	private WVJsPatch() {
	}

	public static WVJsPatch getInstance() {
		return sInstance;
	}

	/** Runs in the web view every patch whose pattern matches the whole URL. */
	public void execute(WebView view, String url) {
		if (view == null || url == null) {
			return;
		}
		for (Map.Entry<Pattern, String> patch : patches.entrySet()) {
			if (patch.getKey().matcher(url).matches()) {
				TaoLog.d("WVJsPatch", "patch " + patch.getKey().pattern() + " on " + url);
				view.evaluateJavascript(patch.getValue(), null);
			}
		}
	}
}
