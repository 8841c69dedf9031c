/*
 * Opens a shop page in SimpleHybridActivity on a simulated TV box and checks three things in turn.
 * First, the URL the web view last loaded carries the configured ttid. Second, the web view client
 * hands a tel: link to a started ACTION_VIEW intent. Third, a UrlFilter set on the controller
 * stops only URLs matching its rule and passes that rule's token to its callback. The client taken
 * from the shadow web view is used for both link checks.
 */
package android.taobao.windvane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.filter.rule.URLInfo;
import android.taobao.windvane.webview.HybridViewController;
import android.taobao.windvane.webview.HybridWebView;
import android.taobao.windvane.webview.HybridWebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** A page opened in the hybrid container: ttid on the shop's web pages, phone links and a URL filter decide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class SimpleHybridActivityTest {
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
	public void opensPageWithTtidAndLinksLeaveOrAreStopped() {
		TvBox box = TvBox.launchApp();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SimpleHybridActivity.class);
		open.putExtra(BaseHybridActivity.URL, "http://h5.m.taobao.com/dd/shop.html?id=2001");
		box.start(open);
		box.settle();
		SimpleHybridActivity activity = (SimpleHybridActivity) box.front();
		HybridViewController controller = (HybridViewController) activity.rootView;
		HybridWebView web = controller.getWebview();
		String ttid = GlobalConfig.getInstance().getTtid();
		assertNotNull(ttid);
		// The expected URL is the opened one with &ttid= and the Uri.encode'd ttid after the
		// page's own query, so id=2001 is kept and the ttid comes last.
		assertEquals("http://h5.m.taobao.com/dd/shop.html?id=2001&ttid=" + Uri.encode(ttid), shadowOf(web).getLastLoadedUrl());

		HybridWebViewClient client = (HybridWebViewClient) shadowOf(web).getWebViewClient();
		// true means the client consumed the tel: link instead of loading it; the started intent
		// checked next is how it was handed on.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:057188000001"));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:057188000001", call.getDataString());

		List<Integer> stopped = new ArrayList<Integer>();
		// The callback records the token of each rule that stopped a URL, so the list shows which
		// rules fired and how often.
		UrlFilter filter = new UrlFilter((info, token) -> stopped.add(token));
		filter.addRule(new URLInfo(".*/dd/pay\\.html.*", 7));
		controller.setUrlFilter(filter);
		// pay.html matches the rule's regex and is stopped (true); menu.html matches nothing and
		// loads (false), so only token 7 is recorded, once.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://h5.m.taobao.com/dd/pay.html?order=1"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://h5.m.taobao.com/dd/menu.html"));
		assertEquals("[7]", stopped.toString());
	}
}
