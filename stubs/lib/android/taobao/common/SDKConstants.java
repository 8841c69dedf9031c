// Stand-in for the Taobao SDK's SDKConstants: analytics event ids and DNS error codes. The values
// only need to be distinct; nothing outside the app reads them.
package android.taobao.common;

public class SDKConstants {
	/** Event: a big-pipe call fell back to single calls. */
	public static final int ID_PAGE_SDK_BIGPIPE_DOWNGRADE = 60001;
	/** Event: a request could not be signed. */
	public static final int ID_PAGE_SIGN_STAT = 60002;
	/** Event: SPDY/HTTP DNS comparison report. */
	public static final int ID_PAGE_SPDU_REPORT = 60003;

	/** DNS lookup thread timed out. */
	public static final int CODE_DNSTHREAD_TIMEOUT = -701;
	/** DNS pre-resolve threw. */
	public static final int CODE_DNSPRE_EXCEPTION = -702;
}
