/*
 * Downloads one resource URL synchronously with the given request headers, with automatic
 * redirects turned off. Only status 200 or 304 counts as success; only then are the body bytes
 * kept. Otherwise the data is null and the shared lock's result is set to -1. The body and
 * response headers go to the listener while a lock shared by all instances is held. Then the
 * elapsed time is logged, a tracking record is sent when the URL needs one, and the listener is
 * dropped.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.cache.LockObject;
import android.taobao.windvane.stat.UserTrackUtil;
import android.taobao.windvane.util.TaoLog;

import java.util.HashMap;
import java.util.Map;

public class ResDownloader implements Runnable {
	private WebListenerEx listener;
	private String url;
	private String pageUrl;
	private Map<String, String> httpHeaders;

	private LockObject lock;

	public ResDownloader(String resUrl, Map<String, String> httpHeaders, WebListenerEx listener, LockObject lock,
	                     String pageUrl) {
		this.listener = listener;
		url = resUrl;
		this.pageUrl = pageUrl;
		this.httpHeaders = httpHeaders;
		this.lock = lock;
	}
    
    private static Object slock = new Object();

	@Override
	public void run() {
		long s = System.currentTimeMillis();
		ConnProperty cp = new ConnProperty();
		cp.setConnHeaders(httpHeaders);
		// With redirects off, a 3xx answer is not followed and falls into the failure branch.
		cp.setRedirectAuto(false);
		HttpConnector connector = new HttpConnector();
		ConnResult cr = connector.syncConnect(url, cp);

		Map<String, String> resHeaders = cr.getResHeaders();
		// The listener finds the requested URL in the headers map under "url".
		resHeaders.put("url", url);

		// Tracking flag: -1 means success, 1 means the status was neither 200 nor 304.
		int onError = -1;

		//判断是否返回正常
		byte[] resData = null;

		if (cr.getResCode() == 200 || cr.getResCode() == 304) {
			resHeaders.put("response-code", String.valueOf(cr.getResCode()));
			resData = cr.getByteData();
		} else {
			onError = 1;
			// The lock may be null; only a non-null lock gets the -1 failure result.
			if (lock != null) {
				lock.result = -1;
			}
		}

        // slock is static, so callbacks from every downloader run one at a time.
        synchronized (slock) {
           if ( listener != null ) {
		       listener.callback(resData, resHeaders, WebListenerEx.TOKEON_DOWN_RES, lock);
		   }
        }
		long e = System.currentTimeMillis();
		if (TaoLog.getLogStatus() == true) {
			TaoLog.d("ResDownloader", "cost time: " + (e - s));
		}

		if (UserTrackUtil.isNeedTrack(url)) {
			Map<String, Object> resUrlParams = new HashMap<String, Object>();
			resUrlParams.put("onError", onError);
			resUrlParams.put("name", url);
			resUrlParams.put("req", s);
			resUrlParams.put("res", e);
			resUrlParams.put("code", cr.getResCode());
			UserTrackUtil.webTrack(pageUrl, resUrlParams);
		}
		// Clearing the listener means a second run of this instance makes no callback.
		listener = null;
	}
}
