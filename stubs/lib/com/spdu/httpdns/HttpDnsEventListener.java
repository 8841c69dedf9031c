// Stand-in for the SPDY library's HttpDnsEventListener: receives the HTTP-DNS resolver's events.
package com.spdu.httpdns;

public interface HttpDnsEventListener {

	void getMessageFromHttpDns(DnsEvent event);
}
