package android.taobao.windvane.webview;

import android.taobao.windvane.util.TaoLog;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * The chrome client every HybridWebView uses (HybridWebView.setWebChromeClient accepts only
 * subclasses). It writes the page's console messages to the log.
 */
public class HybridWebChromeClient extends WebChromeClient {

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		if (TaoLog.getLogStatus()) {
			TaoLog.d("HybridWebChromeClient", consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " "
					+ consoleMessage.message());
		}
		// True marks the message handled, so the web view does not also log it itself.
		return true;
	}
}
