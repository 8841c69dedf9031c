package android.taobao.windvane.connect;

import java.util.Map;

/**
 * Result of a download.
 */
public interface WebListener {
	/**
	 * @param data the body; null when the download failed
	 * @param headers the response headers (plus what the caller adds)
	 * @param token the caller's token
	 */
	void callback(byte[] data, Map<String, String> headers, int token);
}
