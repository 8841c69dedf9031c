package android.taobao.apirequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.taobao.common.TaoSDK;
import android.taobao.taskmanager.TaskManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import tvbox.TvBox;
import unnamed.ScheduledTask2;

/**
 * A call the server answers "pending" (a taskId header) is asked again with that task id when its
 * timeout fires, and again when a push message names the task; clearing the pending tasks cancels
 * each. The scheduler is process-wide and hears its alarm only on the application of the first test
 * that uses it, so the timeout case, named to sort first, runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AsyncMtopTaskMgrTest {

	public static class Categories {
		public String API_NAME = "mtop.life.diandian.takeoutShopCategoryList";
		public String VERSION = "1.0";
	}

	public static class Envelope {
		public String[] ret;
	}

	/**
	 * call returns false. Only its delay is read in the reschedule test.
	 */
	static class Ping extends ScheduledTask2 {
		public boolean call() {
			return false;
		}
	}

	/** A gateway that keeps a call pending as task t1 (t1Timeout s), then as t2 (10 min), then answers. */
	private static HttpServer gateway(final List<String> asked, final String t1, final String t1Timeout, final String t2)
			throws Exception {
		// Port 0 takes a free port, and the loopback address keeps the server local.
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", exchange -> {
			String task = exchange.getRequestHeaders().getFirst("taskId");
			// The first ask has no taskId and is recorded as "null" through String.valueOf.
			asked.add(String.valueOf(task));
			byte[] body = "{\"ret\":[\"SUCCESS::ok\"],\"data\":{}}".getBytes(StandardCharsets.UTF_8);
			// Any ask not for t2 is kept pending. No taskId gives t1 with t1Timeout, and t1 gives
			// t2 with 600 s. Only the ask for t2 gets the body.
			if (!t2.equals(task)) {
				exchange.getResponseHeaders().set("taskId", task == null ? t1 : t2);
				exchange.getResponseHeaders().set("timeout", task == null ? t1Timeout : "600");
				body = new byte[0];
			}
			// -1 tells HttpServer that no body follows, whereas 0 would mean chunked.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		return gateway;
	}

	/** Calls the gateway; what the listener hears goes to heard. */
	private static void call(HttpServer gateway, ApiProperty property, final List<ApiResult> heard) {
		new ApiProxy(null).asyncApiCall("http://127.0.0.1:" + gateway.getAddress().getPort() + "/rest/api3.do",
				new Categories(), Envelope.class, new MultiTaskAsyncDataListener() {
					public void onProgress(Object context, String desc, int size, int total) {
					}

					public void onDataArrive(Object context, ApiResult result) {
						heard.add(result);
					}
				}, property, null);
	}

	/** Sends push messages naming the task until the listener hears. */
	private static void push(String task, List<ApiResult> heard) {
		// Sent again each round until heard, since the first message may come before the task is
		// pending.
		TvBox.runUntil(() -> {
			AsyncMtopTaskMgr.getInstance().onPushMessage("{\"taskId\":\"" + task + "\"}");
			return !heard.isEmpty();
		}, 10000);
	}

	@Test
	public void pendingCallIsRetriedOnItsTimeoutAndOnAPushMessage() throws Exception {
		TaoSDK.waitInit();
		// Alarms fire on their own, so the 1 s timeout of t1 comes without moving the clock.
		ShadowAlarmManager.setAutoSchedule(true);
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// t1 waits 1 s, so its alarm retries it. t2 waits 600 s, so only the push can take it up
		// during the test.
		HttpServer gateway = gateway(asked, "t1", "1", "t2");
		try {
			final List<ApiResult> heard = Collections.synchronizedList(new ArrayList<ApiResult>());
			call(gateway, new ApiProperty(), heard);

			// Task t1 waits for its alarm; when it goes off the call is asked again as t1.
			assertTrue(TvBox.runUntil(() -> asked.size() == 2, 10000));

			// Task t2 is taken up by the push message that names it.
			push("t2", heard);
			// "null" is the first ask, which carried no task id.
			assertEquals(Arrays.asList("null", "t1", "t2"), asked);
			assertEquals(1, heard.size());
			assertTrue(heard.get(0).isApiSuccess());
		} finally {
			gateway.stop(0);
		}
	}

	@Test
	public void pendingTasksAreEachCancelledOnClear() {
		TaoSDK.waitInit();
		final List<Boolean> cancelled = new ArrayList<Boolean>();
		for (String id : new String[] { "c1", "c2" }) {
			// Both tasks wait 600 s, so neither fires before clearTask.
			assertTrue(AsyncMtopTaskMgr.getInstance().addTask(id, new CancelableTask() {
				public boolean call() {
					cancelled.add(cancel);
					return false;
				}
			}, 600));
		}
		// clearTask must run each task's call with cancel set, once per task.
		AsyncMtopTaskMgr.getInstance().clearTask();
		assertEquals(Arrays.asList(true, true), cancelled);
	}

	@Test
	public void pendingTopCallIsRetriedToo() throws Exception {
		TaoSDK.waitInit();
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		HttpServer gateway = gateway(asked, "top1", "600", "top2");
		try {
			final List<ApiResult> heard = Collections.synchronizedList(new ArrayList<ApiResult>());
			ApiProperty top = new ApiProperty();
			// The same pending handling must hold for a call with m_bTop set.
			top.m_bTop = true;
			call(gateway, top, heard);
			assertTrue(TvBox.runUntil(() -> asked.size() == 1, 10000));
			// top1 waits 600 s, so only a push takes it up. It is sent again until the second ask
			// arrives.
			TvBox.runUntil(() -> {
				AsyncMtopTaskMgr.getInstance().onPushMessage("{\"taskId\":\"top1\"}");
				return asked.size() == 2;
			}, 10000);
			push("top2", heard);
			assertEquals(Arrays.asList("null", "top1", "top2"), asked);
			assertEquals(1, heard.size());
			assertTrue(heard.get(0).isApiSuccess());
		} finally {
			gateway.stop(0);
		}
	}

	@Test
	public void queuedTaskIsRescheduledByAnEqualOneWhenAsked() {
		TaoSDK.waitInit();
		TaskManager manager = TaskManager.getInstance();
		Ping queued = new Ping();
		// A Ping is queued for 600000 ms. An equal Ping that differs only in the last argument
		// hands its delay of 1000 to the queued one instead of being added.
		assertEquals(0, manager.addTask(queued, 600000, 0, 0, 0));
		try {
			assertEquals(0, manager.addTask(new Ping(), 1000, 0, 0, 1));
			assertEquals(1000, queued.delay);
		} finally {
			// Removed in finally so the rescheduled task does not fire during later tests.
			manager.removeTask(queued);
		}
	}
}
