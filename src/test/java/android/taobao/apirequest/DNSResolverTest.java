package android.taobao.apirequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.taobao.common.TaoSDK;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tvbox.TvBox;
import unnamed.HttpDnsResolver;

/** Host names resolve by the system (cached), by the box's DNS broadcast (which requests use), and by HTTP-DNS, which is compared. */
@RunWith(RobolectricTestRunner.class)
public class DNSResolverTest {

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

	@Test
	public void hostsResolveThroughTheSystemTheBroadcastAndHttpDns() throws Exception {
		TaoSDK.waitInit();
		DNSResolver resolver = new DNSResolver();
		// The first lookup goes to the system (isCached 0). The same name asked again comes from
		// the cache (isCached 1).
		DNSResolver.DNSReSolverResult first = resolver.resolveHost("localhost", 3000);
		assertEquals("127.0.0.1", first.ip);
		assertEquals(0, first.isCached);
		assertEquals(1, resolver.resolveHost("localhost", 3000).isCached);

		// The box tells the gateway's address: a request to that name goes there; a name nobody
		// tells, and the system does not know, fails as before.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("setaobao.bbox.DNS").putExtra("api.m.shop.example", "127.0.0.1"));
		// Waits until the broadcast has filled url_Map, since it is not handled at once.
		TvBox.runUntil(() -> DNSResolver.url_Map.containsKey("api.m.shop.example"), 2000);
		// %7B%7D is "{}" URL-encoded, an empty data object.
		String call = ":" + BackendServer.configuredPort() + "/rest/api3.do?api=mtop.life.diandian.takeoutShopCategoryList&v=1.0&data=%7B%7D";
		ApiResult told = ApiRequestMgr.getInstance().syncConnect("http://api.m.shop.example" + call, new ApiProperty());
		assertEquals(200, told.resultCode);
		assertTrue(new String(told.bytedata).contains("SUCCESS"));
		// s.m.shop.example is never told and the system does not know it, so syncConnect gives
		// -1000.
		assertEquals(-1000, ApiRequestMgr.getInstance().syncConnect("http://s.m.shop.example" + call, new ApiProperty()).resultCode);

		// HTTP-DNS asks the server of the setting; its answer for a CDN host differs from the
		// system's, which the comparison notes.
		HttpDnsResolver httpDns = HttpDnsResolver.getInstance();
		httpDns.addHosts("localhost");
		assertTrue(TvBox.runUntil(() -> "127.0.0.1".equals(httpDns.getIpByHost("localhost")), 10000));
		assertTrue(TvBox.runUntil(() -> httpDns.getIpByHost("img1.imagecdn.example") != null, 10000));
		SpdnDnsMgr.onGotAndroidDNS("img1.imagecdn.example", "10.0.0.7", 3);
		assertTrue(TvBox.runUntil(() -> SpdnDnsMgr.checkDiffIP("img1.imagecdn.example"), 5000));

		// While a request waits on a slow server, a host can still be added.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			slow.setSoTimeout(10000);
			int port = httpDns.servicePort;
			httpDns.servicePort = slow.getLocalPort();
			httpDns.addHosts("w.mediastore.example");
			// Blocks until the ask for w.mediastore.example has connected, so addHost below runs
			// while that request waits.
			Socket waiting = slow.accept();
			Thread adder = new Thread(() -> httpDns.addHost("x.mediastore.example"));
			adder.start();
			// An addHost blocked behind the waiting request would leave the thread alive after 5
			// s.
			adder.join(5000);
			// Restored before the socket closes, so later asks go to the real server.
			httpDns.servicePort = port;
			waiting.close();
			assertFalse(adder.isAlive());
		}

		// An answer lasts its ttl (seconds): one of 0 is stale at once and asked for again.
		httpDns.parseAnswer("{\"dns\":[{\"host\":\"v.mediastore.example\",\"ttl\":0,\"ips\":[{\"ip\":\"10.0.0.9\",\"spdy\":0}]}],\"port\":"
				+ BackendServer.configuredPort() + "}");
		// ttl 0 is stale at once, so the result is null instead of 10.0.0.9.
		assertNull(httpDns.getIpByHost("v.mediastore.example"));
		// The renewed ask is answered by the backend with 127.0.0.1.
		assertTrue(TvBox.runUntil(() -> "127.0.0.1".equals(httpDns.getIpByHost("v.mediastore.example")), 10000));
	}
}
