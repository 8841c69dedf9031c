package com.taobao.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taobao.ecoupon.activity.ActionViewDianReceiverTest;
import com.taobao.ecoupon.activity.PortalActivity;
import com.taobao.ecoupon.webview.BrowserActivity;
import com.taobao.tao.login.LoginTest;
import com.yunos.dd.R;

import org.junit.AfterClass;
import org.junit.Before;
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

	/** Signed out, the home screen stays in front (signed in with no address it would go on to the address screen). */
	@Before
	public void signedOut() {
		LoginTest.signOut();
	}

	@Test
	public void fragmentPathOpensRegisteredScreenOrBrowser() {
		TvBox box = new TvBox();
		// Only the fragment path /x/dd/index decides the target. The host and the path before "#!"
		// play no part in it.
		Activity home = ActionViewDianReceiverTest.open(box, "http://tb.cn/x#!/x/dd/index", NavRouterActivity.class);
		assertTrue(home instanceof PortalActivity);
		// A link without a fragment opens nothing: the home screen comes back to the front.
		assertSame(home, ActionViewDianReceiverTest.open(box, "http://tb.cn/x?a=1", NavRouterActivity.class));

		Activity browser = ActionViewDianReceiverTest.open(box, "http://tb.cn/x#!/a/b", NavRouterActivity.class);
		assertTrue(browser instanceof BrowserActivity);
		assertEquals("http://tb.cn/a/b", browser.getIntent().getStringExtra(browser.getString(R.string.browser_init_url)));
	}
}
