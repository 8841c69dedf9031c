package android.taobao.windvane.connect;

import java.util.Map;

/**
 * Settings of one HTTP request: request headers, whether response headers are returned,
 * whether redirects are followed, timeouts.
 */
public class ConnProperty {
	/**
	 * Milliseconds, passed to HttpURLConnection unchanged; 0 waits without limit.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	public static final int DEFAULT_READ_TIMEOUT = 15000;

	private Map<String, String> connHeaders = null;
	private boolean returnHead = true;
	/**
	 * Given to setInstanceFollowRedirects; when false a 3xx answer comes back as the result
	 * itself, which isSuccess does not count.
	 */
	private boolean redirectAuto = true;
	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	/**
	 * Milliseconds between reads of the answer, not for the whole download.
	 */
	private int readTimeout = DEFAULT_READ_TIMEOUT;

	public Map<String, String> getConnHeaders() {
		return connHeaders;
	}

	/**
	 * Request headers; null sends none.
	 */
	public void setConnHeaders(Map<String, String> connHeaders) {
		this.connHeaders = connHeaders;
	}

	public boolean isReturnHead() {
		return returnHead;
	}

	/**
	 * When false the result's header map stays empty.
	 */
	public void setReturnHead(boolean returnHead) {
		this.returnHead = returnHead;
	}

	public boolean isRedirectAuto() {
		return redirectAuto;
	}

	public void setRedirectAuto(boolean redirectAuto) {
		this.redirectAuto = redirectAuto;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
