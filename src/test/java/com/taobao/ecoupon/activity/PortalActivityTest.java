/*
 * Drives the app's home screen with remote-control key presses under the TV qualifiers, against a
 * backend server started once for the class from an edited copy of the stubs data file.
 * startBackend adds 40 shops in city 320100, points the first banner at a page on the server and
 * gives the first account an address with id 5009 in that city. Before and after each test the
 * user is signed out. launch and home then sign alice in with a token fetched from the server,
 * store the chosen address and wait for the screens. until polls with a bounded wait and fails
 * with the screen dump.
 */
package com.taobao.ecoupon.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.taobao.imagebinder.DrawableProxy;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.*;
import com.taobao.ecoupon.model.*;
import com.taobao.ecoupon.view.index.BannerDialog;
import com.taobao.ecoupon.view.index.ShopView;
import com.taobao.ecoupon.webview.BrowserActivity;
import com.taobao.tao.login.Login;
import com.yunos.dd.R;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** The home screen by remote; the stand-in's data gets 40 shops in 320100 and a banner link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class PortalActivityTest {
	/**
	 * Remote keys the tests press; home, keys and the tests pass them to TvBox.key.
	 */
	static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;
	/**
	 * data stays static after startBackend because launch looks up addresses in the same tree the
	 * server was given.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper();
	static BackendServer server;
	static ObjectNode data;

	@BeforeClass
	public static void startBackend() throws Exception {
		data = (ObjectNode) MAPPER.readTree(new File("stubs/server/data.json"));
		ArrayNode shops = (ArrayNode) data.get("shops");
		// Each added shop is a deep copy of the first, so fields that are not overwritten (rating,
		// fees, hours) are shared. For i = 1 the ids are "9101" and "8101", and i = 40 gives
		// "9140" and "8140".
		for (int i = 1; i <= 40; i++) {
			shops.add(((ObjectNode) shops.get(0).deepCopy()).put("takeoutShopId", "9" + (100 + i))
					.put("storeId", "8" + (100 + i)).put("name", "南京店" + i).put("city", "320100"));
		}
		((ObjectNode) data.get("banners").get(0)).put("actionLink", "{base}/web/page.html");
		((ArrayNode) data.at("/accounts/0/addresses")).addObject().put("id", "5009").put("citycode", "320100");
		// The edited tree goes to a temp file because the server reads its data from the path in
		// the backend.data property, which must be set before start.
		File file = File.createTempFile("portal", ".json");
		file.deleteOnExit();
		MAPPER.writeValue(file, data);
		System.setProperty("backend.data", file.getPath());
		server = BackendServer.start(BackendServer.configuredPort());
	}

	@AfterClass
	public static void stopBackend() {
		// Cleared so that servers started by other test classes read their default data again.
		System.clearProperty("backend.data");
		server.stop();
	}

	@Before
	@After
	public void signedOut() {
		// Runs both before and after each test, so no token, session id or user info leaks into or
		// out of a test.
		Login.getInstance(null).cleanAutoLogin();
		Login.getInstance(null).cleanSID();
		UserInfo.resetUserInfo(null, null, null, null);
	}

	/** alice signed in before (a saved token), her address of that id stored; waits for the banner. */
	static TvBox launch(String addressId) throws Exception {
		// The login request carries its data as URL-encoded JSON holding the account and password.
		String login = "/rest/api3.do?api=mtop.user.login&data=%7B%22account%22:%22alice%22,%22password%22:%22alice123%22%7D";
		// The token is taken from data.token of the server's reply. asText gives an empty string
		// if that path is absent.
		Login.getInstance(null).setToken(MAPPER.readTree(new URL(server.baseUrl() + login)).path("data").path("token").asText());
		Login.getInstance(null).setNick("alice_tv");
		// The address is matched by id in the served data; with no match, no delivery address is
		// set.
		for (JsonNode a : data.at("/accounts/0/addresses")) {
			if (a.get("id").asText().equals(addressId)) {
				Address.setDeliveryAddress(JSON.parseObject(a.toString(), Address.class));
			}
		}
		TvBox box = TvBox.launchApp();
		// Returns only once a BannerDialog is up, so the callers start with the banner showing.
		until(box, () -> box.dialog() instanceof BannerDialog);
		return box;
	}

	/** launch(), Back closes the banner, the lists come, then the keys. */
	static TvBox home(String addressId, int... keys) throws Exception {
		TvBox box = launch(addressId);
		keys(box, BACK);
		// Waits for the shop grid and a category text, so the following keys land on a loaded home
		// screen.
		until(box, () -> box.front().findViewById(R.id.shop_list).isShown() && box.texts().contains("  日韩料理"));
		keys(box, keys);
		return box;
	}

	static void keys(TvBox box, int... keys) {
		for (int key : keys) {
			box.key(key);
		}
	}

	static void until(TvBox box, BooleanSupplier condition) {
		// At most 50 waits of 200 ms (about 10 s), stopping as soon as the condition holds.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			box.waitFor(200);
		}
		// The condition is checked once more after the loop, and the failure message is the screen
		// dump.
		assertTrue(box.screen(), condition.getAsBoolean());
	}

	static void shows(TvBox box, String... texts) {
		until(box, () -> box.texts().containsAll(Arrays.asList(texts)));
	}

	/** The network goes (null) or comes while the box is away (the settings). */
	static void network(NetworkInfo info, Activity a) {
		// The active network is set first. The pause and resume then act out leaving for the
		// settings and coming back.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void aCategoryShowsItsShopsOnly() throws Exception {
		TvBox box = home("5001");
		String all = box.texts().toString();
		// The order of the texts in the joined list gives the on-screen order of the categories.
		assertTrue(all, all.indexOf("口味不限") < all.indexOf("中式快餐"));
		keys(box, DOWN, DOWN, OK);
		until(box, () -> box.texts().contains("  杭帮面馆") && !box.texts().contains("  西湖小厨"));
		keys(box, DOWN, DOWN, DOWN, OK);
		shows(box, "  这里暂时没有外卖店铺，换个口味看看吧");

		// A taste picked while the previous one's shops are still coming shows its own shops only.
		ShopView shops = ((PortalActivity) box.front()).mShopView;
		// Two picks in a row with no wait between them, so the first request's reply can arrive
		// after the second request was made.
		shops.onTasteClick(1);
		shops.onTasteClick(2);
		until(box, () -> box.texts().contains("  杭帮面馆"));
		// settle lets any late reply land; a count of 1 shows it neither added shops nor replaced
		// them.
		box.settle();
		assertEquals(1, ((GridView) box.front().findViewById(R.id.shop_list)).getAdapter().getCount());
	}

	@Test
	public void shopsComeInPagesOf36() throws Exception {
		TvBox box = home("5009");
		GridView grid = (GridView) box.front().findViewById(R.id.shop_list);
		View cell = grid.getChildAt(0);
		// Address 5009 sees the 40 added shops, but only the first page of 36 is loaded.
		assertEquals(36, grid.getAdapter().getCount());
		assertTrue(((ImageView) cell.findViewById(R.id.shop_picture)).getDrawable() instanceof DrawableProxy);
		assertEquals(4.7f, ((RatingBar) cell.findViewById(R.id.shop_rating_bar)).getRating(), 0.01);
		shows(box, "  南京店1", "  1780", "  20元", "  4.6分", "  配送时间：09:00-21:30", "  配送费：5元，满50元免配送费");
		keys(box, RIGHT, DOWN, DOWN, DOWN, DOWN);
		// Moving down rows inside the first page loads nothing more.
		assertEquals(36, grid.getAdapter().getCount());
		keys(box, DOWN, DOWN);
		// The last rows trigger the next page, which brings the 4 remaining shops (36 + 4 = 40).
		until(box, () -> grid.getAdapter().getCount() == 40);
	}

	@Test
	public void addressLineAndShopsNearIt() throws Exception {
		TvBox box = home("5003");
		shows(box, "  张丽 13800000001 黄浦区福州路 200 号");
		String all = box.texts().toString();
		// Shops outside the address's area are absent, and the rest come in a fixed order.
		assertTrue(all, !all.contains("西湖小厨") && all.indexOf("弄堂生煎") < all.indexOf("外滩咖啡") && all.indexOf("外滩咖啡") < all.indexOf("樱花寿司"));
	}

	@Test
	public void bannerIsKeptAndOkOpensItsLink() throws Exception {
		TvBox box = launch("5001");
		assertEquals(1, Banner.getStoredBanner().getHasShow());
		keys(box, OK);
		until(box, () -> box.front() instanceof BrowserActivity);
		Activity web = box.front();
		// The {base} placeholder written in startBackend must come out as the server's base URL.
		assertEquals(server.baseUrl() + "/web/page.html", web.getIntent().getStringExtra(web.getString(R.string.browser_init_url)));
	}

	@Test
	public void offlineDialogThenOnlineReloads() throws Exception {
		TvBox box = home("5001", DOWN, DOWN, OK);
		Activity portal = box.front();
		// The current network info is kept so that the test can restore it later.
		NetworkInfo online = ((ConnectivityManager) portal.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null, portal);
		shows(box, "  网络连接错误，设置网络连接", "> 设置网络");
		keys(box, OK);
		// outside() records what was sent out of the app; the first entry must be the Wi-Fi
		// settings action.
		assertTrue(box.outside().toString(), box.outside().get(0).contains("android.settings.WIFI_SETTINGS"));
		network(online, portal);
		shows(box, "  西湖小厨", "  杭帮面馆");
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		TvBox box = home("5001", BACK);
		// The first Back only shows the toast and leaves the portal in front; the second one
		// closes it.
		assertEquals("再按一次返回键退出淘点点", ShadowToast.getTextOfLatestToast());
		assertTrue(box.front() instanceof PortalActivity);
		keys(box, BACK);
		until(box, () -> box.front() == null);
	}

	@Test
	public void okOnAShopOpensItsMenu() throws Exception {
		TvBox box = home("5001", RIGHT, RIGHT, OK);
		until(box, () -> box.front() instanceof StoreDetailItemsActivity);
		// The shop two cells to the right carries id 2002 into the menu screen.
		assertEquals("2002", box.front().getIntent().getStringExtra("_shop_id"));
	}
}
