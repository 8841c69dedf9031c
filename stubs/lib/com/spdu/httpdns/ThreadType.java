// Stand-in for the SPDY library's HTTP-DNS ThreadType: the kinds of background DNS task.
package com.spdu.httpdns;

public enum ThreadType {
	HTTPDNSREQUEST,
	SYSTEMDNSTEST,
	SYSTEMHTTPTEST
}
