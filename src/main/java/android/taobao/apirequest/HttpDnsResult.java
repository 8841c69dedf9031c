package android.taobao.apirequest;

/** A host's address from HTTP-DNS. */
public class HttpDnsResult {

	public String ip;
	public int port;
	public boolean supportSpdy;
	public String host;
}
