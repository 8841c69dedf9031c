/*
 * Opens a shop's menu on the TV box, either straight from an intent (openShop) or by signing in
 * and going through the home screen (signInAndOpenFirstShop). The tests then press keys and check
 * the visible texts, the cart badge, toasts and CartSessionHolder. The backend is started unless
 * one is already running and stopped after the class. Before each test the saved cart is dropped
 * and the user is signed out. has matches a text with either of the two prefixes that box.texts()
 * puts in front of it.
 */
package com.taobao.ecoupon.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.taobao.ecoupon.view.index.ShopView;
import com.taobao.tao.login.LoginTest;
import com.yunos.dd.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;
import unnamed.CartSessionHolder;

/** A shop's menu on the box: dishes, the cart drawer and placing an order, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class StoreDetailItemsActivityTest {

	/**
	 * stopBackend skips the stop when this is null.
	 */
	private static BackendServer server;
	/**
	 * JUnit makes a new instance for each test, so box starts null; later openShop calls in the
	 * same test reuse it.
	 */
	private TvBox box;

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

	/** No saved cart; signed out (Login is one per process). */
	@Before
	public void noSavedCart() {
		CartSessionHolder.setCart(null);
		LoginTest.signOut();
	}

	/** The intent the home screen's shop grid sends (ShopView.onItemClick). */
	private static Intent shopIntent(String shopId) {
		// Uses the same extra key that StoreDetailItemsActivity reads, so the screen opens as it
		// would from the grid.
		return new Intent(RuntimeEnvironment.getApplication(), StoreDetailItemsActivity.class)
				.putExtra(StoreDetailItemsActivity.INTENT_KEY_SHOP_ID, shopId);
	}

	/** Opens a shop's menu as the home screen's shop grid does. */
	private void openShop(String shopId) {
		if (box == null) {
			box = new TvBox();
		}
		box.start(shopIntent(shopId));
		// The result of the wait is ignored, so a slow load only shows up in the asserts that
		// follow.
		TvBox.runUntil(() -> box.texts().size() > 3, 20000);
		box.settle();
	}

	/** Launches the app, signs in as alice, keeps her first address and opens 西湖小厨 from the home screen. */
	private void signInAndOpenFirstShop() {
		// AddressActivityTest.signIn returns the box on which alice has just signed in.
		box = AddressActivityTest.signIn("alice", "alice123");
		// The first OK keeps the address; the test then waits for a dialog, and the second OK
		// answers it.
		box.key(KEYCODE_DPAD_CENTER);
		assertTrue(box.screen(), TvBox.runUntil(() -> box.dialog() != null, 20000));
		box.key(KEYCODE_DPAD_CENTER);
		assertTrue(box.screen(), TvBox.runUntil(() -> box.front() instanceof PortalActivity && has("西湖小厨"), 30000));
		// Started for a result with ShopView.REQUEST_SHOP from the portal, as the grid does, so
		// the result goes back to the portal.
		box.front().startActivityForResult(shopIntent("2001"), ShopView.REQUEST_SHOP);
		box.settle();
		TvBox.runUntil(() -> box.front() instanceof StoreDetailItemsActivity && has("宫保鸡丁"), 30000);
		box.settle();
	}

	private boolean has(String text) {
		// Accepts the text under either prefix that box.texts() uses.
		return box.texts().contains("  " + text) || box.texts().contains("> " + text);
	}

	private String badge() {
		// The badge is the text of cart_count on the front screen.
		return ((TextView) box.front().findViewById(R.id.cart_count)).getText().toString();
	}

	private void keys(int... codes) {
		for (int code : codes) {
			box.key(code);
		}
	}

	@Test
	public void menuShowsShopCategoriesAndDishesAndClosedShopSaysSo() {
		openShop("2001");
		String texts = box.texts().toString();
		assertTrue(texts, has("西湖小厨") && has("满50元免配送费，蛋炒饭特价每单限购2份"));
		assertTrue(texts, texts.indexOf("全部") < texts.indexOf("热菜") && texts.indexOf("热菜") < texts.indexOf("汤羹"));
		assertTrue(texts, has("宫保鸡丁") && has("米饭"));

		box.key(KEYCODE_DPAD_DOWN);
		// After one DOWN the list shows 宫保鸡丁 but no longer 米饭.
		assertTrue(box.texts().toString(), has("宫保鸡丁") && !has("米饭"));

		box.key(KEYCODE_BACK);
		openShop("2004");
		// Shop 2004 shows its closed notice instead of a usable menu.
		assertTrue(box.texts().toString(), has("今日已售完，明日早点来！"));
	}

	@Test
	public void okAddsDishesWithinLimitsAndSkusAndAnotherShopAsksToClear() {
		openShop("2001");
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		// The fourth dish has SKUs, so OK opens a dialog offering 小份 and 大份; RIGHT then OK picks
		// the second one.
		assertTrue(box.texts().toString(), box.dialog() != null && has("小份") && has("大份"));
		box.key(KEYCODE_DPAD_RIGHT);
		box.key(KEYCODE_DPAD_CENTER);
		assertNull(box.dialog());
		assertEquals("2", badge());

		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
		keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals("4", badge());
		box.key(KEYCODE_DPAD_CENTER);
		// The third OK on the limited dish is refused with a toast, and the badge stays at 4.
		assertEquals("特价蛋炒饭 限购 2份", ShadowToast.getTextOfLatestToast());
		assertEquals("4", badge());

		box.key(KEYCODE_BACK);
		openShop("2002");
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		// A dish from shop 2002 while 2001's cart is kept brings up the clear prompt; OK empties
		// the cart and adds the one dish.
		assertTrue(box.texts().toString(), has("购物车里还有别家店铺的菜品，要清空购物车再点这家的菜吗？"));
		box.key(KEYCODE_DPAD_CENTER);
		assertEquals("1", badge());
		assertEquals("2002", CartSessionHolder.getCurrentShopId());

		// A dish with SKUs, after clearing the other shop's cart, asks for its SKU first.
		box.key(KEYCODE_BACK);
		openShop("2001");
		// The first OK brings up the clear prompt, the second clears the cart, and then the SKU
		// dialog appears.
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertTrue(box.texts().toString(), has("小份") && has("大份"));
		box.key(KEYCODE_DPAD_CENTER);
		assertEquals("1", badge());
		assertEquals("2001", CartSessionHolder.getCurrentShopId());
	}

	@Test
	public void menuComesBackWhenTheScreenIsRecreated() {
		// Built without TvBox: setup runs the activity through to resumed, and recreate destroys
		// it and builds a new one. The store name must load again in the new one.
		ActivityController<StoreDetailItemsActivity> screen = Robolectric.buildActivity(StoreDetailItemsActivity.class,
				shopIntent("2001")).setup();
		screen.recreate();
		assertTrue(TvBox.runUntil(() -> ((TextView) screen.get().findViewById(R.id.store_name)).getText().toString()
				.equals("西湖小厨"), 20000));
	}

	@Test
	public void cartDrawerShowsWhatTheServerPricesAndChangesCounts() {
		signInAndOpenFirstShop();
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals("2", badge());

		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		// Two DOWNs open the cart drawer, whose totals come from the server.
		assertTrue(box.texts().toString(), TvBox.runUntil(() -> has("您的菜单已选择2份菜品"), 20000));
		assertTrue(box.texts().toString(), has("宫保鸡丁") && has("红烧排骨:小份") && has("54"));

		keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT);
		// Worked from the asserts: one 宫保鸡丁 costs 54 - 26 = 28, so RIGHT adds a second one and 54
		// + 28 = 82.
		assertTrue(box.texts().toString(), TvBox.runUntil(() -> has("您的菜单已选择3份菜品") && has("82"), 20000));
		keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
		assertTrue(box.texts().toString(), has("是否删除菜品：宫保鸡丁"));
		box.key(KEYCODE_DPAD_CENTER);
		// Deleting both 宫保鸡丁 leaves only the 红烧排骨:小份 at 26.
		assertTrue(box.texts().toString(), TvBox.runUntil(() -> has("您的菜单已选择1份菜品") && has("26") && has("￥5"), 20000));
		assertEquals("1", badge());

		keys(KEYCODE_BACK, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN); // 西湖牛肉羹, sold out
		// String.valueOf turns a missing toast into "null", so contains does not throw.
		assertTrue(TvBox.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("西湖牛肉羹 卖光了"), 20000));
		assertEquals("1", badge());
	}

	@Test
	public void cashOrderIsPlacedAndOpensTheOrderList() {
		signInAndOpenFirstShop();
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		box.key(KEYCODE_DPAD_RIGHT);
		// One dish does not reach the minimum order, so the drawer shows the amount still missing.
		assertTrue(box.texts().toString(), TvBox.runUntil(() -> has("还差￥18起送"), 20000));

		box.key(KEYCODE_BACK);
		keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(box.texts().toString(), TvBox.runUntil(() -> has("您的菜单已选择2份菜品") && has("下单"), 20000));
		keys(KEYCODE_BACK, KEYCODE_DPAD_RIGHT); // opened again with 下单 enabled, which takes the focus
		TvBox.runUntil(() -> has("下单"), 20000);

		box.key(KEYCODE_DPAD_CENTER);
		// Waits for the order screen to show a delivery time as hh:mm.
		TvBox.runUntil(() -> box.texts().toString().matches(".*送餐时间.*\\d\\d:\\d\\d.*"), 20000);
		assertTrue(box.texts().toString(), has("送餐时间") && box.texts().toString().matches(".*\\d\\d:\\d\\d.*"));
		keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertTrue(box.texts().toString(), has("张丽") && has("货到付款"));
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);

		assertTrue(box.screen(), TvBox.runUntil(() -> box.front() instanceof OrderActivity, 20000));
		assertEquals("下单成功!", ShadowToast.getTextOfLatestToast());
		// A placed order hands a non-empty order id to OrderActivity and clears the cart's shop.
		assertFalse(box.front().getIntent().getStringExtra(OrderActivity.INTENT_KEY_ORDER_ID).isEmpty());
		assertNull(CartSessionHolder.getCurrentShopId());
	}

	@Test
	public void savedCartComesBackWhenTheShopIsOpenedAgain() {
		openShop("2001");
		keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		box.key(KEYCODE_BACK);
		// The shop was started with no screen under it, so Back leaves nothing in front.
		assertNull(box.front());

		openShop("2001");
		// The cart saved on leaving comes back with its count of 2 when the same shop is opened
		// again.
		assertEquals("2", badge());
		assertTrue(box.front().findViewById(R.id.store_more).isShown());
	}
}
