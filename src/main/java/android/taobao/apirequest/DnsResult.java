package android.taobao.apirequest;

/** What is known of one host: its IP from the system's DNS and from HTTP-DNS, and the measured times. */
class DnsResult {

	/**
	 * Empty rather than null until a lookup fills it in.
	 */
	String androidIP = "";
	String spduIP = "";
	boolean diffIP;
	boolean compared;
	boolean androidTimeout;
	long androidConnTime;
	long androidDnsTime;
	long spduTime;
	int spduResult;
	int androidResult;
}
