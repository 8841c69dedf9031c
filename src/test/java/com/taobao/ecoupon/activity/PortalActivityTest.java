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
import com.taobao.ecoupon.webview.BrowserActivity;
import com.taobao.tao.login.Login;
import com.yunos.dd.R;

import java.io.*;
import java.net.URL;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** The home screen with the remote; the stand-in's data gets 40 shops in 320100 and a banner link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class PortalActivityTest {
	static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;
	static final ObjectMapper MAPPER = new ObjectMapper();
	static BackendServer server;
	static ObjectNode data;

	@BeforeClass
	public static void startBackend() throws Exception {
		data = (ObjectNode) MAPPER.readTree(new File("stubs/server/data.json"));
		ArrayNode shops = (ArrayNode) data.get("shops");
		for (int i = 1; i <= 40; i++) {
			shops.add(((ObjectNode) shops.get(0).deepCopy()).put("takeoutShopId", "90" + (10 + i))
					.put("storeId", "80" + (10 + i)).put("name", "南京店" + i).put("city", "320100"));
		}
		((ObjectNode) data.get("banners").get(0)).put("actionLink", "{base}/web/page.html");
		((ArrayNode) data.at("/accounts/0/addresses")).addObject().put("id", "5009").put("citycode", "320100");
		File file = File.createTempFile("portal", ".json");
		file.deleteOnExit();
		MAPPER.writeValue(file, data);
		System.setProperty("backend.data", file.getPath());
		server = BackendServer.start(BackendServer.configuredPort());
	}

	@AfterClass
	public static void stopBackend() {
		System.clearProperty("backend.data");
		server.stop();
	}

	@Before
	@After
	public void signedOut() {
		Login.getInstance(null).cleanAutoLogin();
		Login.getInstance(null).cleanSID();
		UserInfo.resetUserInfo(null, null, null, null);
	}

	/** alice signed in before (a saved token), her address of that id stored; waits for the banner. */
	static TvBox launch(String addressId) throws Exception {
		String login = "/rest/api3.do?api=mtop.user.login&data=%7B%22account%22:%22alice%22,%22password%22:%22alice123%22%7D";
		try (InputStream in = new URL(server.baseUrl() + login).openStream()) {
			Login.getInstance(null).setToken(MAPPER.readTree(in).path("data").path("token").asText());
		}
		Login.getInstance(null).setNick("alice_tv");
		for (JsonNode a : data.at("/accounts/0/addresses")) {
			if (a.get("id").asText().equals(addressId)) {
				Address.setDeliveryAddress(JSON.parseObject(a.toString(), Address.class));
			}
		}
		TvBox box = TvBox.launchApp();
		TvBox.runUntil(() -> box.dialog() instanceof BannerDialog, 5000);
		return box;
	}

	/** launch(), Back closes the banner, then the keys. */
	static TvBox home(String addressId, int... keys) throws Exception {
		TvBox box = launch(addressId);
		keys(box, BACK);
		keys(box, keys);
		return box;
	}

	static void keys(TvBox box, int... keys) {
		for (int key : keys) {
			box.key(key);
		}
	}

	static void shows(TvBox box, String... texts) {
		assertTrue(box.texts().toString(), box.texts().containsAll(Arrays.asList(texts)));
	}

	/** The network goes (null) or comes back while the box is away from the screen (the settings). */
	static void network(NetworkInfo info, Activity a) {
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void aCategoryShowsItsShopsOnly() throws Exception {
		TvBox box = home("5001");
		String all = box.texts().toString();
		assertTrue(all, all.indexOf("口味不限") < all.indexOf("中式快餐") && all.contains("日韩料理"));
		keys(box, DOWN, DOWN, OK);
		shows(box, "  杭帮面馆");
		assertFalse(box.texts().contains("  西湖小厨"));
		keys(box, DOWN, DOWN, DOWN, OK);
		shows(box, "  这里暂时没有外卖店铺，换个口味看看吧");
	}

	@Test
	public void shopsComeInPagesOf36() throws Exception {
		TvBox box = home("5009");
		GridView grid = (GridView) box.front().findViewById(R.id.shop_list);
		View cell = grid.getChildAt(0);
		assertEquals(36, grid.getAdapter().getCount());
		assertTrue(((ImageView) cell.findViewById(R.id.shop_picture)).getDrawable() instanceof DrawableProxy);
		assertEquals(4.7f, ((RatingBar) cell.findViewById(R.id.shop_rating_bar)).getRating(), 0.01);
		shows(box, "  南京店1", "  1780", "  20元", "  4.6分", "  配送时间：09:00-21:30", "  配送费：5元，满50元免配送费");
		keys(box, RIGHT, DOWN, DOWN, DOWN, DOWN);
		assertEquals(36, grid.getAdapter().getCount());
		keys(box, DOWN, DOWN);
		assertEquals(40, grid.getAdapter().getCount());
	}

	@Test
	public void addressLineAndShopsNearIt() throws Exception {
		String all = home("5003").texts().toString();
		assertTrue(all, all.contains("张丽 13800000001 黄浦区福州路 200 号") && !all.contains("西湖小厨"));
		assertTrue(all, all.indexOf("弄堂生煎") < all.indexOf("外滩咖啡") && all.indexOf("外滩咖啡") < all.indexOf("樱花寿司"));
	}

	@Test
	public void bannerIsKeptAndOkOpensItsLink() throws Exception {
		TvBox box = launch("5001");
		assertEquals(1, Banner.getStoredBanner().getHasShow());
		keys(box, OK);
		Activity web = box.front();
		assertTrue(web instanceof BrowserActivity);
		assertEquals(server.baseUrl() + "/web/page.html", web.getIntent().getStringExtra(web.getString(R.string.browser_init_url)));
	}

	@Test
	public void offlineDialogThenOnlineReloads() throws Exception {
		TvBox box = home("5001", DOWN, DOWN, OK);
		Activity portal = box.front();
		NetworkInfo online = ((ConnectivityManager) portal.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network(null, portal);
		box.settle();
		shows(box, "  网络连接错误，设置网络连接", "> 设置网络");
		keys(box, OK);
		assertTrue(box.outside().toString(), box.outside().get(0).contains("android.settings.WIFI_SETTINGS"));
		network(online, portal);
		box.waitFor(2000);
		shows(box, "  西湖小厨", "  杭帮面馆");
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		TvBox box = home("5001", BACK);
		assertEquals("再按一次返回键退出淘点点", ShadowToast.getTextOfLatestToast());
		assertTrue(box.front() instanceof PortalActivity);
		keys(box, BACK);
		assertNull(box.front());
	}

	@Test
	public void okOnAShopOpensItsMenu() throws Exception {
		TvBox box = home("5001", RIGHT, RIGHT, OK);
		assertTrue(box.front() instanceof StoreDetailItemsActivity);
		assertEquals("2002", box.front().getIntent().getStringExtra("_shop_id"));
	}
}
