/*
 * Drives CombineApiProxy against the local backend in three rounds. First, two ApiProxy calls are
 * batched and each listener gets only its own API's part. Then the batch address is pointed at a
 * path that fails, and both listeners hear a failure. Last, the same pair still arrives once the
 * batch has switched to separate calls. The default batch address and the downgrade flag are
 * static, so the finally block puts both back for any later test.
 */
package android.taobao.apirequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.taobao.common.TaoSDK;

import com.yunos.dd.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Several ApiProxy calls go out as one bigPipe request; after a failed one they go out one by one. */
@RunWith(RobolectricTestRunner.class)
public class CombineApiProxyTest {

	/**
	 * Set once for the class; stopBackend stops it only when it is not null.
	 */
	private static BackendServer server;

	public static class Categories {
		public String API_NAME = "mtop.life.diandian.takeoutShopCategoryList";
		public String VERSION = "1.0";
	}

	public static class Shops {
		public String API_NAME = "mtop.life.diandian.takeoutStoreList";
		public String VERSION = "1.0";
		public String city = "330100";
	}

	public static class Envelope {
		public String api;
		public String[] ret;
		public Map<String, Object> data;
	}

	/** What one API's listener heard. */
	static class Heard implements MultiTaskAsyncDataListener {
		/**
		 * Unbounded queue filled by onDataArrive, so results from successive sends wait here and
		 * await takes them in the order they came.
		 */
		final LinkedBlockingQueue<ApiResult> results = new LinkedBlockingQueue<ApiResult>();

		public void onProgress(Object context, String desc, int size, int total) {
		}

		public void onDataArrive(Object context, ApiResult result) {
			results.add(result);
		}

		ApiResult await() throws InterruptedException {
			// Gives null after ten seconds without a result, so a missing result fails the next
			// assertion with a NullPointerException instead of hanging.
			return results.poll(10, TimeUnit.SECONDS);
		}
	}

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.startUnlessRunning(BackendServer.configuredPort());
	}

	@AfterClass
	public static void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	private static void send(Heard categories, Heard shops) throws Exception {
		// A new batch for every send, holding the categories proxy and then the shops proxy.
		CombineApiProxy batch = new CombineApiProxy();
		batch.addProxy(new ApiProxy(new Categories(), Envelope.class, categories));
		batch.addProxy(new ApiProxy(new Shops(), Envelope.class, shops));
		batch.asyncApiCall();
	}

	@Test
	public void eachApiGetsItsPartAndAFailedBatchSwitchesToSeparateCalls() throws Exception {
		TaoSDK.waitInit();
		String pipe = RuntimeEnvironment.getApplication().getString(R.string.bigpipe_url);
		// Starts from the batched path, whatever an earlier test left set.
		CombineApiProxy.setmDowngrade(false);
		try {
			Heard categories = new Heard();
			Heard shops = new Heard();
			send(categories, shops);
			ApiResult c = categories.await();
			ApiResult s = shops.await();
			assertTrue(c.isApiSuccess());
			assertEquals("mtop.life.diandian.takeoutShopCategoryList", ((Envelope) c.data).api);
			// The shops part has its own payload, whose storeList holds four stores in this
			// backend's data.
			assertEquals(4, ((List<?>) ((Envelope) s.data).data.get("storeList")).size());

			// The bigPipe address fails: each listener hears the failure.
			CombineApiProxy.setDefaultUrl(pipe.replace("bigPipe.do", "noSuchPipe.do"));
			send(categories, shops);
			assertFalse(categories.await().isApiSuccess());
			assertFalse(shops.await().isApiSuccess());

			// From then on (the batch marks it after telling the listeners) the calls go one by one
			// through the gateway and still arrive.
			Thread.sleep(500);
			send(categories, shops);
			assertEquals("mtop.life.diandian.takeoutShopCategoryList", ((Envelope) categories.await().data).api);
			assertTrue(shops.await().isApiSuccess());
		} finally {
			// Puts back the address read at the start, so later batches use the real bigPipe path
			// again.
			CombineApiProxy.setDefaultUrl(pipe);
			CombineApiProxy.setmDowngrade(false);
		}
	}
}
