// Stand-in for the device-protection library's IUrlRequestService: the app's way to fetch a URL for it.
package com.taobao.dp.http;

public interface IUrlRequestService {

	/** Fetches url (host names the server) and hands the answer to receiver. */
	void a(String host, String url, IResponseReceiver receiver);
}
