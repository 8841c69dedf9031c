package android.taobao.apirequest;

/** Makes a request's URL and parses the bytes that come back. */
public interface ConnectorHelper {

	String getApiUrl();

	/**
	 * Receives null when the status was not 200, and must handle that.
	 */
	Object syncPaser(byte[] data);
}
