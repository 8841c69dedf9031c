/*
 * Drives the address screen with remote-control key presses after signing in from the home screen.
 * It covers choosing one of an account's three addresses, moving the map centre to change an
 * address's position, an account with no address, and leaving without one. signIn is
 * package-visible for reuse, and returns once the address screen has finished loading. Tests that
 * stop the shared backend to force an error restart it in a finally block, because later tests
 * need it.
 */
package com.taobao.ecoupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.view.address.AddressConfirmDialog;
import com.taobao.ecoupon.view.order.QcodeDialog;
import com.taobao.tao.login.LoginTest;
import com.yunos.dd.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** Choosing the delivery address: the account's addresses, the confirm dialog, the map, none yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class AddressActivityTest {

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

	/** Login is one per process: each test starts signed out. */
	@Before
	@After
	public void signedOut() {
		// Runs both before and after each test, so the next test in any class sharing the process
		// also starts signed out.
		LoginTest.signOut();
	}

	/** Lets the box run until the condition holds (the machine may be slow), at most 20 s. */
	private static void until(TvBox box, BooleanSupplier condition) {
		// 100 rounds of 200 ms make the 20 s limit. The loop stops early once the condition holds,
		// and the final assertion prints the screen text on failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			box.waitFor(200);
		}
		assertTrue(box.screen(), condition.getAsBoolean());
	}

	/** Starts the app and signs in from the home screen; with no delivery address yet, the address screen opens. */
	static TvBox signIn(String account, String password) {
		TvBox box = TvBox.launchApp();
		// Waits for the sign-in entry before pressing OK, since the home screen may still be
		// loading.
		until(box, () -> box.texts().contains("> 去登录"));
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(box, () -> box.texts().contains("  登录账号"));
		// Types into the focused field, moves down, types the password, moves down again, and the
		// last OK submits.
		box.type(account);
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.type(password);
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		until(box, () -> listed(box));
		return box;
	}

	/** The address screen is in front and the server's answer has come. */
	private static boolean listed(TvBox box) {
		// Both checks are needed: the address screen can be in front while its loading view still
		// shows, and the view lookup is null-checked before isShown is called.
		return box.front() instanceof AddressActivity && box.front().findViewById(R.id.page_loading) != null
				&& !box.front().findViewById(R.id.page_loading).isShown();
	}

	@Test
	public void chosenAddressIsStoredForTheNickAndShownOnHome() {
		TvBox box = signIn("alice", "alice123");
		assertTrue(box.texts().toString(), box.texts().contains("  alice_tv的外卖送餐地址"));
		// alice has three addresses on the backend, one Gallery item each.
		assertEquals(3, ((Gallery) box.front().findViewById(R.id.gly_address)).getCount());

		// RIGHT selects the second address (position 1), which the end of the test expects to find
		// selected again.
		box.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(box.dialog() instanceof AddressConfirmDialog);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);

		Activity home = box.front();
		assertTrue(String.valueOf(home), home instanceof PortalActivity);
		assertEquals("张丽 13800000001 拱墅区湖墅南路 50 号", ((TextView) home.findViewById(R.id.address_text)).getText().toString());
		// The address is stored under the preference key plus the nick, so each account keeps its
		// own. The stored text contains the chosen address id 5002.
		String stored = home.getSharedPreferences(home.getString(R.string.save_city_pref), Activity.MODE_PRIVATE)
				.getString(home.getString(R.string.save_delivery_name_keyname) + "alice_tv", "");
		assertTrue(stored, stored.contains("\"5002\""));

		// Back on the address screen, the stored address is the selected one.
		box.click(home.findViewById(R.id.address_btn));
		until(box, () -> listed(box));
		assertEquals(1, ((Gallery) box.front().findViewById(R.id.gly_address)).getSelectedItemPosition());
	}

	@Test
	public void mapCentreBecomesTheAddressPosition() {
		TvBox box = signIn("alice", "alice123");
		// OK, RIGHT, OK goes from the address list to the map for the first address, id 5001.
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		box.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(String.valueOf(box.front()), box.front() instanceof MapActivity);
		LatLng start = ((com.amap.api.maps2d.MapView) box.front().findViewById(R.id.map)).getMap().getCameraPosition().target;
		// The map starts centred on that address's stored position.
		assertEquals(30.278, start.latitude, 1e-9);
		assertEquals(120.152, start.longitude, 1e-9);

		// RIGHT then DOWN pans the map. The stored position moves east (posx grows) and south
		// (posy shrinks), so posx holds longitude and posy latitude.
		box.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);

		assertTrue(String.valueOf(box.front()), box.front() instanceof PortalActivity);
		Address stored = Address.getDeliveryAddress();
		assertEquals("5001", stored.getId());
		assertTrue(stored.getPosx() + "", stored.getPosx() > 120.152);
		assertTrue(stored.getPosy() + "", stored.getPosy() < 30.278);
	}

	@Test
	public void noAddressShowsTheCodeAndClosingAsksAgain() throws Exception {
		TvBox box = signIn("carol", "carol123");
		// carol has no address: a toast and the QR code dialog appear in place of the list.
		assertEquals("没有配送地址哦，去扫码来添加一个吧！", ShadowToast.getTextOfLatestToast());
		assertTrue(box.dialog() instanceof QcodeDialog);
		assertTrue(box.texts().toString(), box.texts().contains("  " + box.front().getString(R.string.address_bottom_tips)));

		// The server is asked again when the dialog closes: with it gone, the answer is an error.
		server.stop();
		try {
			// Counting toasts before closing lets the wait detect a new toast even if its text
			// equals an earlier one.
			int toasts = ShadowToast.shownToastCount();
			box.key(KeyEvent.KEYCODE_DPAD_CENTER);
			// The dialog closes at once, but the server's error answer comes later, hence the
			// wait.
			assertNull(box.dialog());
			until(box, () -> ShadowToast.shownToastCount() > toasts);
		} finally {
			server = BackendServer.startUnlessRunning(BackendServer.configuredPort());
		}
	}

	@Test
	public void backWithoutAddressAsksBeforeLeaving() {
		TvBox box = signIn("carol", "carol123");
		// OK closes the code dialog first, so BACK reaches the screen itself.
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		box.key(KeyEvent.KEYCODE_BACK);
		assertTrue(box.texts().toString(), box.texts().contains("  确认退出吗？"));

		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// OK confirms leaving; with no activity left, front() is null.
		assertNull("the app closes", box.front());
	}
}
