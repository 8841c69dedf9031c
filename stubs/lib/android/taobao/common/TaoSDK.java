// Stand-in for the Taobao SDK's TaoSDK: initWithoutSecurity stores the application context, API base
// URL and app key into SDKConfig; waitInit blocks request threads until that has happened.
package android.taobao.common;

import android.content.Context;
import android.taobao.util.TaoLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaoSDK {
	private static final String TAG = "TaoSDK";
	private static final long INIT_WAIT_SECONDS = 10;
	private static final CountDownLatch sInitDone = new CountDownLatch(1);

	public static void initWithoutSecurity(Context context, String baseUrl, String appkey) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SDKConfig.getInstance().setGlobalContext(app).setGlobalBaseUrl(baseUrl).setGlobalAppkey(appkey);
		sInitDone.countDown();
	}

	/** Waits (at most 10 s) for initWithoutSecurity; after that the caller goes on with what is set. */
	public static void waitInit() {
		try {
			if (!sInitDone.await(INIT_WAIT_SECONDS, TimeUnit.SECONDS)) {
				TaoLog.Logw(TAG, "waitInit: the SDK is still not initialised");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
