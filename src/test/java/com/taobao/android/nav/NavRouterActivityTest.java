package com.taobao.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.ecoupon.activity.PortalActivity;
import com.taobao.ecoupon.webview.BrowserActivity;
import com.yunos.dd.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** A hash-bang link is routed by its fragment's path: to the app's screen for it, else to the browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class NavRouterActivityTest {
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

	private static Activity open(TvBox box, String link) {
		box.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		Activity router = box.front();
		assertTrue(router instanceof NavRouterActivity);
		assertTrue(router.isFinishing());
		box.settle();
		return box.front();
	}

	@Test
	public void fragmentPathOpensRegisteredScreenOrBrowser() {
		TvBox box = new TvBox();
		assertTrue(open(box, "http://tb.cn/x#!/x/dd/index") instanceof PortalActivity);

		Activity browser = open(box, "http://tb.cn/x#!/a/b");
		assertTrue(browser instanceof BrowserActivity);
		assertEquals("http://tb.cn/a/b", browser.getIntent().getStringExtra(browser.getString(R.string.browser_init_url)));
	}
}
