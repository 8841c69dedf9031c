package android.taobao.apirequest;

import java.util.List;

/** Takes a host's IPs from the box's DNS broadcast into the DNS cache that requests resolve with. */
public class DnsChecker {

	public static void setIps(String host, List<String> ips) {
		// Only the first IP is kept. An empty list or a null first entry changes nothing.
		if (host != null && ips != null && !ips.isEmpty() && ips.get(0) != null) {
			synchronized (DNSResolver.url_Map) {
				DNSResolver.url_Map.put(host, ips.get(0));
			}
		}
	}
}
