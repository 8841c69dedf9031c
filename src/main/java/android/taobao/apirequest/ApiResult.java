package android.taobao.apirequest;

/**
 * What a call gives back: the transport result (resultCode: the HTTP status, -1 cancelled, -8 an
 * async task still pending, -1000 an internal error) and the API's own result (errCode
 * "SUCCESS" or a failure code, errDescription, data).
 */
public class ApiResult {

	public int resultCode;
	public String errCode;
	public String errDescription;
	public String description;
	public Object data;
	public byte[] bytedata;
	public int expireTime;
	public long timeoutTime;
	public ApiID syncApiID;
	/**
	 * ApiRequestMgr sets it together with resultCode -8. It is null otherwise.
	 */
	AsyncMtopResult asyncResult;
	boolean useSpdy;

	public ApiResult() {
	}

	public ApiResult(int resultCode) {
		this.resultCode = resultCode;
	}

	public ApiResult(int resultCode, String description, Object data) {
		this.resultCode = resultCode;
		this.description = description;
		this.data = data;
	}

	/** The transport answered 200. */
	public boolean isSuccess() {
		// Only exactly 200 counts, so 204 and other 2xx statuses are not successes here.
		return resultCode == 200;
	}

	/** The API itself answered SUCCESS. */
	public boolean isApiSuccess() {
		// Independent of isSuccess: a 200 answer may carry an API failure, and errCode is null
		// until parsed.
		return "SUCCESS".equals(errCode);
	}

	public AsyncMtopResult getAsyncResult() {
		return asyncResult;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isUseSpdy() {
		return useSpdy;
	}

	public String getDescription() {
		return description;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrDescription() {
		return errDescription;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrDescription(String errDescription) {
		this.errDescription = errDescription;
	}
}
