/*
 * Builds a TLS socket factory from a given trust manager for ApiRequestMgr's HTTPS connections. A
 * null manager, or a failure while building, clears it, so the platform default applies.
 */
package android.taobao.apirequest;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The trust manager HTTPS calls check servers with; null means the platform's default. */
public class X509TrustManagerStrategy {

	/**
	 * Volatile, so a factory set on one thread is seen by the request threads.
	 */
	private static volatile SSLSocketFactory factory;

	public static void setX509TrustManager(X509TrustManager manager) {
		if (manager == null) {
			factory = null;
			return;
		}
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { manager }, null);
			factory = context.getSocketFactory();
		} catch (Exception e) {
			factory = null;
		}
	}

	static SSLSocketFactory getSocketFactory() {
		return factory;
	}
}
