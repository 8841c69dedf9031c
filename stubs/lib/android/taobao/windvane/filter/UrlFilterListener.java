// Stand-in for the WindVane SDK's UrlFilterListener: told about each URL a UrlFilter stopped.
package android.taobao.windvane.filter;

import android.taobao.windvane.filter.rule.URLInfo;

public interface UrlFilterListener {
	void onUrlIntercept(URLInfo info, int token);
}
