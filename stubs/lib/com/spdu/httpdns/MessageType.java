// Stand-in for the SPDY library's HTTP-DNS MessageType: what a DnsEvent reports.
package com.spdu.httpdns;

public enum MessageType {
	/** No failure (yet). */
	DNSNONE,
	/** The HTTP-DNS request failed. */
	DNSFAIL,
	/** The HTTP-DNS answer could not be read. */
	RESLOVERROR,
	/** An address from HTTP-DNS did not work. */
	IPERROR
}
