package android.taobao.apirequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.taobao.common.TaoSDK;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import tvbox.TvBox;

/**
 * A call the server answers "pending" (a taskId header) is asked again with that task id when its
 * timeout fires, and again when a push message names the task.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncMtopTaskMgrTest {

	public static class Categories {
		public String API_NAME = "mtop.life.diandian.takeoutShopCategoryList";
		public String VERSION = "1.0";
	}

	public static class Envelope {
		public String[] ret;
	}

	@Test
	public void pendingCallIsRetriedOnItsTimeoutAndOnAPushMessage() throws Exception {
		TaoSDK.waitInit();
		ShadowAlarmManager.setAutoSchedule(true);
		// A gateway that keeps the call pending as task t1 (1 s), then as t2 (10 min), then answers.
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", exchange -> {
			String task = exchange.getRequestHeaders().getFirst("taskId");
			asked.add(String.valueOf(task));
			byte[] body = "{\"ret\":[\"SUCCESS::ok\"],\"data\":{}}".getBytes(StandardCharsets.UTF_8);
			if (!"t2".equals(task)) {
				exchange.getResponseHeaders().set("taskId", task == null ? "t1" : "t2");
				exchange.getResponseHeaders().set("timeout", task == null ? "1" : "600");
				body = new byte[0];
			}
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		try {
			final List<ApiResult> heard = Collections.synchronizedList(new ArrayList<ApiResult>());
			new ApiProxy(null).asyncApiCall("http://127.0.0.1:" + gateway.getAddress().getPort() + "/rest/api3.do",
					new Categories(), Envelope.class, new MultiTaskAsyncDataListener() {
						public void onProgress(Object context, String desc, int size, int total) {
						}

						public void onDataArrive(Object context, ApiResult result) {
							heard.add(result);
						}
					});

			// Task t1 waits for its alarm; when it goes off the call is asked again as t1.
			assertTrue(TvBox.runUntil(() -> asked.size() == 2, 10000));

			// Task t2 is taken up by the push message that names it.
			TvBox.runUntil(() -> {
				AsyncMtopTaskMgr.getInstance().onPushMessage("{\"taskId\":\"t2\"}");
				return !heard.isEmpty();
			}, 10000);
			assertEquals(Arrays.asList("null", "t1", "t2"), asked);
			assertEquals(1, heard.size());
			assertTrue(heard.get(0).isApiSuccess());
		} finally {
			gateway.stop(0);
		}
	}
}
