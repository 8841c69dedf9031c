package android.taobao.windvane.connect;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of one HTTP request. Header names are lower-case; the header map is never null and
 * can be added to.
 */
public class ConnResult {
	private int resCode = 0;
	/**
	 * Stays null when no body stream was read.
	 */
	private byte[] byteData = null;
	/**
	 * HttpConnector keeps only the first value of each header here.
	 */
	private Map<String, String> resHeaders = new HashMap<String, String>();
	private String errorMsg = null;

	/**
	 * A 2xx answer is a success.
	 */
	public boolean isSuccess() {
		// A 3xx from a redirect that was not followed is no success.
		return resCode >= 200 && resCode < 300;
	}

	/**
	 * The HTTP status; 0 when no answer came.
	 */
	public int getResCode() {
		return resCode;
	}

	void setResCode(int resCode) {
		this.resCode = resCode;
	}

	public byte[] getByteData() {
		return byteData;
	}

	void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	public Map<String, String> getResHeaders() {
		return resHeaders;
	}

	void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
