/*
 * Calls TvBusiness requests and records what reaches its listener in Heard. Each test waits
 * through TvBox.runUntil and then checks the first callback's argument. The cases are a shop page,
 * a server error code for an order detail asked for while signed out, a refused connection after
 * the server is stopped, and a cancelled call.
 */
package com.taobao.ecoupon.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.base.PageData;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import tvbox.TvBox;

/** Requests from a screen's business object reach the backend stand-in and come back to its listener. */
@RunWith(RobolectricTestRunner.class)
public class TvBusinessTest {

	private static BackendServer server;

	/** What the listener heard: "ok" with the data, or "error" with the result. */
	static class Heard implements IRemoteBusinessRequestListener {
		final List<Object> calls = new ArrayList<Object>();

		@Override
		public void onSuccess(BaseRemoteBusiness business, Object context, int requestType, Object data) {
			calls.add(data);
		}

		@Override
		public void onError(BaseRemoteBusiness business, Object context, int requestType, ApiID apiId, ApiResult result) {
			calls.add(result);
		}

		Object await() {
			return await(10000);
		}

		Object await(long ms) {
			// The wait's own result is ignored; the empty check after it decides between the first
			// call and null.
			TvBox.runUntil(() -> !calls.isEmpty(), ms);
			return calls.isEmpty() ? null : calls.get(0);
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

	/**
	 * Asks for page 1 with 36 shops per page.
	 */
	private static ShopListApiData shops(String city) {
		ShopListApiData in = new ShopListApiData();
		in.setCity(city);
		in.setP(1);
		in.setPz(36);
		return in;
	}

	@Test
	public void shopListArrivesAsPageData() {
		TvBusiness business = new TvBusiness();
		Heard heard = new Heard();
		business.setRemoteBusinessRequestListener(heard);
		business.getTakeoutList(shops("330100"));

		PageData<?> page = (PageData<?>) heard.await();
		assertTrue(page.data.size() > 0);
		ShopListOutData first = (ShopListOutData) page.data.get(0);
		assertEquals("西湖小厨", first.getStoreName());
		assertTrue(page.totalnum >= page.data.size());
	}

	@Test
	public void failureAndSessionErrorsReachOnError() {
		TvBusiness business = new TvBusiness();
		Heard heard = new Heard();
		business.setRemoteBusinessRequestListener(heard);
		// Nothing in this class signs in, so the order detail comes back with the session error.
		business.getMyTakeoutOrderDetail("1");

		ApiResult result = (ApiResult) heard.await();
		assertEquals("ERR_SID_INVALID", result.getErrCode());
		assertTrue(result.getErrDescription().length() > 0);
	}

	@Test
	public void refusedConnectionReachesOnError() throws Exception {
		// The port is read before stopping, so the finally block brings a server back on the same
		// port for the later tests and for stopBackend.
		int port = BackendServer.configuredPort();
		if (server != null) {
			server.stop();
		}
		try {
			TvBusiness business = new TvBusiness();
			Heard heard = new Heard();
			business.setRemoteBusinessRequestListener(heard);
			business.categoryList();

			ApiResult result = (ApiResult) heard.await();
			assertEquals("FAIL", result.getErrCode());
		} finally {
			server = BackendServer.startUnlessRunning(port);
		}
	}

	@Test
	public void cancelledCallReportsNothing() {
		TvBusiness business = new TvBusiness();
		Heard heard = new Heard();
		business.setRemoteBusinessRequestListener(heard);
		ApiID id = business.getTakeoutList(shops("330100"));
		// Cancelled right after sending, and a shorter 2 s wait is used because the expected
		// result is no callback at all.
		business.cancelRequest(id);

		assertNull(heard.await(2000));
	}
}
