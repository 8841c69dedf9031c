package android.taobao.apirequest;

/**
 * The helper of a bigPipe call: its URL carries the listed APIs (an exclude-data parameter)
 * and the system parameters at the given time, signed or not.
 */
public class MTOPBigPipeConnectorHelper extends MTOPConnectorHelper {

	/**
	 * The time t reaches the URL only when sign is off. Signed URLs pass 0.
	 */
	private boolean sign = true;

	public MTOPBigPipeConnectorHelper(Class<?> out, String baseUrl) {
		super(out, baseUrl);
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}

	public String getApiUrlBigPipe(long t) {
		TaoApiRequest request = buildRequest();
		if (sign) {
			return request.generalRequestUrl(baseUrl, true, false, 0, false, customTtid);
		}
		return request.generalRequestUrl(baseUrl, false, true, t, false, customTtid);
	}
}
