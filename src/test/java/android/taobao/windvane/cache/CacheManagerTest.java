package android.taobao.windvane.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.util.DigestUtils;
import android.taobao.windvane.webview.HybridWebView;
import android.taobao.windvane.webview.HybridWebViewClient;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tvbox.TvBox;

/** With the web cache on, a resource its rule marks cacheable is kept, served again and refreshed when stale. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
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

	@After
	public void cacheOffAsTheAppHasIt() {
		// The mode is held by the shared instance, so it is reset after each test for the tests
		// that follow.
		CacheManager.getInstance().setMode(CacheManager.Mode.MODE_NONE);
	}

	/**
	 * Reads the response to its end in 4096-byte chunks and decodes it as UTF-8.
	 */
	private static String body(WebResourceResponse response) throws IOException {
		InputStream in = response.getData();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void cacheableResourceIsKeptServedAndRefreshed() throws Exception {
		// the box's clock shows today's time (the rule download waits for a clock past its last update)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		HybridPlugin.init(app, null, CacheManager.Mode.MODE_ONLINE, "yyz.zip");
		CacheManager cache = CacheManager.getInstance();
		cache.setMode(CacheManager.Mode.MODE_ONLINE);
		// The rules arrive in the background. The wait below passes once a rule covers app.js.
		cache.updateConfig(true);
		String base = "http://127.0.0.1:" + BackendServer.configuredPort();
		String script = base + "/web/res/app.js";
		assertTrue(TvBox.runUntil(() -> cache.isCacheEnabled(script), 10000));
		// This path is outside /web/res/, so no rule makes it cacheable.
		assertFalse(cache.isCacheEnabled(base + "/web/other.js"));

		HybridWebView web = new HybridWebView(app);
		HybridWebViewClient client = new HybridWebViewClient(app);
		String first = body(client.shouldInterceptRequest(web, script));
		assertTrue(first, first.contains("DOMContentLoaded"));
		WrapFileInfo kept = cache.getFromCache(script);
		assertEquals("application/javascript", kept.getMimeType());
		// The ETag kept here is what the stale read below sends again.
		assertNotNull(kept.getETag());

		// served again from the cache: the server is not needed
		if (server != null) {
			server.stop();
		}
		// The server is restarted in finally, so the later steps and other test classes still have
		// a backend if the assertion fails.
		try {
			assertEquals(first, body(client.shouldInterceptRequest(web, script)));
		} finally {
			server = BackendServer.startUnlessRunning(BackendServer.configuredPort());
		}

		// from the disk copy, once stale: asked again with its ETag / Last-Modified, and kept longer
		WVMemoryCache.getInstance().evictAll();
		// One second past expiry. SystemClock is the box's clock, so the entry reads as expired
		// without any real wait.
		long stale = kept.getExpireTime() + 1000;
		SystemClock.setCurrentTimeMillis(stale);
		assertTrue(cache.getFromCache(script).isExpired());
		assertEquals(first, body(client.shouldInterceptRequest(web, script)));
		// The renewed expiry must lie more than 60000 ms past the stale time.
		assertTrue(cache.getFromCache(script).getExpireTime() > stale + 60000);

		// an image kept in the image pool is no longer served once its cache is removed
		String image = base + "/web/res/logo.png";
		FileInfo imageInfo = new FileInfo();
		// The file is named by the MD5 hex of the URL, which is how getFromCache finds it again.
		imageInfo.setFileName(DigestUtils.md5ToHex(image));
		imageInfo.setMimeType("image/png");
		// This is 600000 ms past the stale clock, so the entry is fresh when read.
		imageInfo.setExpireTime(stale + 600000);
		assertTrue(cache.writeToFile(imageInfo, new byte[] {1, 2, 3}));
		assertNotNull(cache.getFromCache(image));
		cache.removeCache(image);
		// Removal finishes in the background, hence the wait.
		assertTrue(TvBox.runUntil(() -> cache.getFromCache(image) == null, 10000));
	}
}
