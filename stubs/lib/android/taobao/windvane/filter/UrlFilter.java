// Stand-in for the WindVane SDK's UrlFilter: decides for each navigation of a page whether the web
// view stops it. Its rules are URLInfo patterns; the first one a URL matches stops the load and
// tells the listener with the rule's token.
package android.taobao.windvane.filter;

import android.taobao.windvane.filter.rule.URLInfo;
import android.taobao.windvane.util.TaoLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UrlFilter {
	private final UrlFilterListener listener;
	private final List<URLInfo> rules = new CopyOnWriteArrayList<URLInfo>();

	public UrlFilter(UrlFilterListener listener) {
		this.listener = listener;
	}

	public void addRule(URLInfo rule) {
		rules.add(rule);
	}

	/** True when a rule stops the URL (the web view then does not load it). */
	public boolean doFilter(String url) {
		if (url == null) {
			return false;
		}
		for (URLInfo rule : rules) {
			if (rule.matches(url)) {
				TaoLog.d("UrlFilter", "stopped " + url + " by " + rule.getRegex());
				rule.setUrl(url);
				if (listener != null) {
					listener.onUrlIntercept(rule, rule.getToken());
				}
				return true;
			}
		}
		return false;
	}
}
