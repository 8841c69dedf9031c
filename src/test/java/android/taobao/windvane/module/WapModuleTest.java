package android.taobao.windvane.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.webview.HybridWebView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tvbox.TvBox;

/** waplugin:// links: the module's rule from the gateway turns them into the page to load. */
@RunWith(RobolectricTestRunner.class)
public class WapModuleTest {
	private static BackendServer server;
	/**
	 * The backend root that the module rules resolve pages to; used to build the expected URLs.
	 */
	private final String base = "http://127.0.0.1:" + BackendServer.configuredPort();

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

	@Before
	public void initContainer() {
		Application app = RuntimeEnvironment.getApplication();
		HybridPlugin.init(app, null, 0, "yyz.zip");
		HybridPlugin.initParameter("imei1", "imsi1", "appkey1", "700145");
	}

	@Test
	public void webViewLoadsModulePageFilledFromQuery() {
		HybridWebView web = new HybridWebView(RuntimeEnvironment.getApplication());
		web.loadUrl("waplugin://shop?id=2001");
		// shop=2001 comes from the link's id, and ttid=700145 is the value given to initParameter.
		String page = base + "/web/page.html?shop=2001&ttid=700145&from=";
		assertTrue(TvBox.runUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()), 10000));
	}

	/** Each answer as "resCode url post". */
	private static List<String> ask(WapModule module, String link, int answers) {
		List<String> heard = new ArrayList<String>();
		// post is a byte array; a missing body shows as the word null in the answer string.
		module.getRealUrl(link, (name, url, post, code, desc) -> heard.add(code + " " + url + " " + (post == null ? null : new String(post))));
		// The result of runUntil is ignored here; on a timeout the caller's assertEquals sees
		// fewer answers instead.
		TvBox.runUntil(() -> heard.size() >= answers, 10000);
		return heard;
	}

	@Test
	public void postRulesAndMissingOrUnreachableModulesReport() throws Exception {
		WapModule module = new WapModule(RuntimeEnvironment.getApplication());
		// Code 1 with a body: the query a=1&b=2 goes into the post body after the ttid, and the
		// URL has no query.
		assertEquals("[1 " + base + "/web/page.html ttid=700145&a=1&b=2]", ask(module, "waplugin://order?a=1&b=2", 1).toString());
		// An unknown module answers code 0 with the link unchanged and no body.
		assertEquals("[0 waplugin://nope?a=1 null]", ask(module, "waplugin://nope?a=1", 1).toString());

		String gateway = GlobalConfig.baseUrl;
		// Port 0 binds a free port, and try-with-resources closes it at once, leaving a port where
		// nothing listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			GlobalConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/rest/api3.do";
		}
		try {
			// Asked twice: a second lookup against the unreachable gateway must give the same
			// code-0 answer as the first.
			assertEquals("[0 waplugin://cart null]", ask(module, "waplugin://cart", 1).toString());
			assertEquals("[0 waplugin://cart null]", ask(module, "waplugin://cart", 1).toString());
		} finally {
			// baseUrl is a static shared by the whole process, so it is restored even when an
			// assertion fails.
			GlobalConfig.baseUrl = gateway;
		}
	}
}
