/*
 * Checks NetSpeedStat both through the request engine and on its own. A download through the
 * engine must add exactly its body length to the HTTP bytes of the report. A request to a closed
 * local port on a CDN path must mark that host for SPDY downgrade. A connection opened before a
 * report and ended one second after it must show 1000 ms in both the total and the HTTP time
 * fields.
 */
package android.taobao.apirequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.taobao.common.TaoSDK;

import com.yunos.dd.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import backend.BackendServer;

/**
 * Each connection of the request engine is counted and timed, also across a report; a failing SPDY
 * address is marked for downgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSpeedStatTest {

	private static BackendServer server;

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

	/** The HTTP bytes of the report "total,time,spdy,time,http,time". */
	private static long httpBytes() {
		// Field 4 is the HTTP bytes of the comma layout named above; a change in that order breaks
		// this parse.
		return Long.parseLong(NetSpeedStat.instance().speedReport().split(",")[4]);
	}

	@Test
	public void connectionsAreCountedAndAFailingSpdyAddressIsMarked() throws Exception {
		TaoSDK.waitInit();
		// Joins the SDK's init thread, found by its name, before any request; join has no timeout,
		// so the test blocks for as long as that thread runs.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("initTaoSdk".equals(t.getName())) {
				t.join(); // it ends by choosing the connection types
			}
		}
		ApiRequestMgr engine = ApiRequestMgr.getInstance();
		engine.init(RuntimeEnvironment.getApplication());
		NetSpeedStat stat = NetSpeedStat.instance();
		String base = RuntimeEnvironment.getApplication().getString(R.string.api3_base_url).replace("/rest/api3.do", "");

		long before = httpBytes();
		ApiResult image = engine.syncConnect(base + "/images/shop1.png", new ApiProperty());
		assertEquals(200, image.resultCode);
		// The count grows by the body alone: 1200 bytes before and a 345-byte image give 1545.
		assertEquals(before + image.bytedata.length, httpBytes());

		// A CDN address goes by SPDY; when it cannot be reached it is marked for downgrade.
		int closed;
		// Binds a free port and closes it at once, leaving a local port that should have no
		// listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Drops earlier marks, so the check below sees only this failure.
		stat.clear();
		assertFalse(stat.isSpdyDowngrade("127.0.0.1"));
		assertEquals(-1000, engine.syncConnect("http://127.0.0.1:" + closed + "/cdn/shop1.png", new ApiProperty()).resultCode);
		assertTrue(stat.isSpdyDowngrade("127.0.0.1"));
	}

	@Test
	public void aConnectionOpenAcrossAReportIsTimedFromTheReport() {
		NetSpeedStat stat = new NetSpeedStat();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		stat.onConnStart("http://127.0.0.1/", 0);
		// The report comes while the connection is still open, so only the second after it is
		// counted, which fields 1 and 5 check as "1000".
		stat.report(false);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		stat.onConnEnd("http://127.0.0.1/", 0, null);
		String[] report = stat.speedReport().split(",");
		assertEquals("1000", report[1]);
		assertEquals("1000", report[5]);
	}
}
