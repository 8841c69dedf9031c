// Stand-in for the device-protection library's IResponseReceiver: gets the HTTP status and body of a request.
package com.taobao.dp.http;

public interface IResponseReceiver {

	/** status is the HTTP status (0 when there was no answer); body may be null. */
	void a(int status, byte[] body);
}
