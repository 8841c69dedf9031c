/*
 * Starts BrowserActivity with a page URL, a title and the back-to-home flag, then checks the title
 * text, the URL loaded into the web view, and where Back leads. The backend is started unless
 * already running. Each test begins signed out, so that the home screen stays in front after going
 * home.
 */
package com.taobao.ecoupon.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.webview.HybridViewController;
import android.taobao.windvane.webview.HybridWebView;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.taobao.ecoupon.activity.PortalActivity;
import com.taobao.tao.login.LoginTest;
import com.yunos.dd.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** The in-app browser shows its page under its title; Back leaves it, or goes home after a deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class BrowserActivityTest {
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

	/**
	 * The URL and the back flag are put under keys read from string resources, and the title under
	 * EXTRA_TITLE.
	 */
	private static Intent browse(String url, boolean backToHome) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, BrowserActivity.class);
		intent.putExtra(app.getString(R.string.browser_init_url), url);
		intent.putExtra(BrowserActivity.EXTRA_TITLE, "夏日促销");
		intent.putExtra(app.getString(R.string.back_to_nearbyhome), backToHome);
		return intent;
	}

	@Test
	public void showsPageAndBackLeavesOrGoesHome() {
		String page = "http://127.0.0.1:" + BackendServer.configuredPort() + "/web/page.html";
		TvBox box = new TvBox();
		box.start(browse(page, false));
		box.settle();
		// The title is the only text on screen, under the "  " prefix.
		assertEquals("[  夏日促销]", box.texts().toString());
		// The layout's root is the first child of the content view, and its second child is the
		// HybridViewController that holds the web view.
		ViewGroup root = (ViewGroup) ((ViewGroup) box.front().findViewById(android.R.id.content)).getChildAt(0);
		HybridWebView web = ((HybridViewController) root.getChildAt(1)).getWebview();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		box.key(KeyEvent.KEYCODE_BACK);
		// With the flag false, Back closes the browser and nothing is left in front.
		assertNull(box.front());

		box.start(browse(page, true));
		box.settle();
		box.key(KeyEvent.KEYCODE_BACK);
		// With the flag true, Back brings the portal to the front.
		assertTrue(String.valueOf(box.front()), box.front() instanceof PortalActivity);
	}
}
