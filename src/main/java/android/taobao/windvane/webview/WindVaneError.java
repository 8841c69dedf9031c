package android.taobao.windvane.webview;

/**
 * A misuse of the container, e.g. a WebViewClient that is no HybridWebViewClient.
 */
public class WindVaneError extends Error {
	/**
	 * An Error, not an Exception, so catch (Exception) blocks let it through.
	 */
	private static final long serialVersionUID = 1L;

	public WindVaneError(String message) {
		super(message);
	}
}
