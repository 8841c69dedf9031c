// Stand-in for the WindVane SDK's WVWebUrl JavaScript API: the web view's UrlFilter, kept under the
// name WVWebUrl (no page here calls it).
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.filter.UrlFilter;

public class WVWebUrl {
	private final UrlFilter filter;

	public WVWebUrl(UrlFilter filter) {
		this.filter = filter;
	}
}
