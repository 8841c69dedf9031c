package android.taobao.windvane.webview;

/**
 * Told about a certificate error of a page.
 */
public interface HybridPlusWebviewSSLErrorListener {
	/** The certificate is not trusted. */
	int ERROR_CERT_INVALID = -601;
	/** The certificate has expired. */
	int ERROR_CERT_EXPIRED = -602;

	/**
	 * @param error ERROR_CERT_INVALID or ERROR_CERT_EXPIRED
	 */
	void onError(int error);
}
