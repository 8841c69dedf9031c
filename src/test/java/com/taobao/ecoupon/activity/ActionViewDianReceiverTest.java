/*
 * Sends deep links as ACTION_VIEW intents to a simulated TV box and checks which screen each one
 * brings to the front, and with which extras. The static open helper is also called from other
 * test classes with their own receiver class. Each test starts signed out, so the links are
 * checked without a stored account.
 */
package com.taobao.ecoupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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

/** Deep links sent to the app open the screen they name; the receiver itself closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class ActionViewDianReceiverTest {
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

	/** Sends the link as another app would; the receiver has finished, the screen it opened is in front. */
	public static Activity open(TvBox box, String link, Class<? extends Activity> receiverClass) {
		// The intent names no class, so the app's intent filters choose the activity; the next
		// assertion pins that choice to receiverClass.
		box.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		Activity receiver = box.front();
		assertTrue(String.valueOf(receiver), receiverClass.isInstance(receiver));
		// Checked before settle, while the receiver is still the front activity.
		assertTrue(receiver.isFinishing());
		box.settle();
		return box.front();
	}

	@Test
	public void linksOpenHomeMenuAndBrowser() {
		TvBox box = new TvBox();
		assertTrue(open(box, "taobaocoupon://index", ActionViewDianReceiver.class) instanceof PortalActivity);

		// Query values become extras: takeoutid to _shop_id, id to the store id, itemid to the
		// auction id. The dish type 2 and serve type 3 asserted below do not appear in the link.
		Activity menu = open(box, "http://tb.cn/x/dd/menu?id=1001&takeoutid=2001&itemid=5", ActionViewDianReceiver.class);
		assertTrue(menu instanceof StoreDetailItemsActivity);
		Bundle extras = menu.getIntent().getExtras();
		assertEquals("2001", extras.getString("_shop_id"));
		assertEquals("1001", extras.getString(menu.getString(R.string.query_store_ecoupon_extra_storeid)));
		assertEquals("5", extras.getString(menu.getString(R.string.query_store_ecoupon_extra_auctionid)));
		assertEquals(2, extras.getInt(menu.getString(R.string.store_dish_type)));
		assertEquals(3, extras.getInt(menu.getString(R.string.store_serve_type)));
		// The store's name on screen shows the menu content loaded, not just that the screen
		// started.
		assertTrue(box.texts().toString(), box.texts().toString().contains("西湖小厨"));

		String page = "http://127.0.0.1:" + BackendServer.configuredPort() + "/web/page.html?a=1&b=2";
		// The page URL follows url= unencoded, including its own &b=2; the assertion shows the
		// whole page URL still reaches the extra intact.
		Activity browser = open(box, "taobaocoupon://browser?url=" + page, ActionViewDianReceiver.class);
		assertTrue(browser instanceof BrowserActivity);
		assertEquals(page, browser.getIntent().getStringExtra(browser.getString(R.string.browser_init_url)));
		// The browser opened from a deep link is flagged to return to the nearby home screen.
		assertTrue(browser.getIntent().getBooleanExtra(browser.getString(R.string.back_to_nearbyhome), false));
	}
}
