// Stand-in for the WindVane SDK's WVWebUrl JavaScript API: lets a page ask the web view's UrlFilter
// whether a URL is stopped (which also tells the filter's listener).
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.filter.UrlFilter;
import android.webkit.JavascriptInterface;

public class WVWebUrl {
	private final UrlFilter filter;

	public WVWebUrl(UrlFilter filter) {
		this.filter = filter;
	}

	@JavascriptInterface
	public boolean filter(String url) {
		return filter != null && filter.doFilter(url);
	}
}
