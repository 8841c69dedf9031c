package com.taobao.tao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.taobao.ecoupon.activity.AddressActivity;
import com.taobao.ecoupon.activity.OrderActivity;
import com.taobao.ecoupon.activity.PortalActivity;
import com.taobao.ecoupon.model.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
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

/** Sign-in as the user meets it: the dialog on the first run, the saved token later, an expired session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class LoginTest {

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

	/** Login is one per process: each test starts signed out, as a first run does. */
	@Before
	@After
	public void signedOut() {
		// Runs both before and after each test, so sign-in state does not leak into other test
		// classes that reuse signOut.
		signOut();
	}

	/** Signs the app's one Login out, for tests that need to start signed out. */
	public static void signOut() {
		Login login = Login.getInstance(null);
		// Each step below drops one way back in: session, sid, the auto-login token, the user name
		// and UserInfo. Without the token cleared, the next start would sign in on its own.
		login.destroy();
		login.cleanSID();
		login.cleanAutoLogin();
		login.setUserName(null);
		UserInfo.resetUserInfo(null, null, null, null);
	}

	/** An auto-login token the stand-in issued to the account in an earlier run. */
	private static String tokenOf(String account, String password) throws Exception {
		// Signs in over HTTP outside the app and keeps only data.token from the reply.
		String data = URLEncoder.encode("{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}", "UTF-8");
		URL url = new URL("http://127.0.0.1:" + BackendServer.configuredPort() + "/rest/api3.do?api=mtop.user.login&v=1.0&data=" + data);
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("token");
		}
	}

	private static void fillIn(TvBox box, String account, String password) {
		// Focus starts on the account field. DOWN moves to the password, then to the button, which
		// CENTER presses. The 1000 ms wait is for the reply.
		box.type(account);
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.type(password);
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		box.waitFor(1000);
	}

	/** Starts the app and waits (bounded) for the home screen's prompt to sign in. */
	public static TvBox launchToPrompt() {
		TvBox box = TvBox.launchApp();
		// Waits at most 40 × 500 ms = 20 s.
		for (int i = 0; i < 40 && !box.texts().contains("> 去登录"); i++) {
			box.waitFor(500);
		}
		return box;
	}

	@Test
	public void firstRunAsksToSignInAndSignsIn() {
		TvBox box = launchToPrompt();
		assertTrue(box.front() instanceof PortalActivity);
		assertTrue(box.texts().toString(), box.texts().contains("> 去登录"));

		// CENTER on the focused prompt opens the sign-in dialog.
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TvBox.runUntil(() -> box.texts().contains("  登录账号"), 5000);
		assertTrue(box.texts().toString(), box.texts().contains("  登录账号"));
		fillIn(box, "alice", "alice123");

		assertTrue(UserInfo.isLogin());
		assertEquals("alice_tv", UserInfo.getUserName());
		assertEquals("100001", Login.getInstance(null).getUserId());
		assertEquals(Login.getInstance(null).getEcode(), UserInfo.getEcode());
		// Login and UserInfo hold the same ecode, 16 characters long.
		assertEquals(16, UserInfo.getEcode().length());
		assertFalse(Login.getInstance(null).getToken().isEmpty());
		// Signed in, the home screen goes on to choose the delivery address.
		assertTrue(String.valueOf(box.front()), box.front() instanceof AddressActivity);
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedInTheDialog() {
		TvBox box = launchToPrompt();
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TvBox.runUntil(() -> box.texts().contains("  登录账号"), 5000);

		// Both fields empty: only the account message shows.
		fillIn(box, "", "");
		assertTrue(box.texts().toString(), box.texts().contains("  请输入账号"));
		// The empty account has the focus back.
		fillIn(box, "alice", "");
		assertTrue(box.texts().toString(), box.texts().contains("  请输入密码"));
		assertTrue(box.texts().contains("  登录账号"));
		// A refused dialog stays open and signs nobody in.
		assertFalse(UserInfo.isLogin());
	}

	@Test
	public void nextStartSignsInWithTheSavedToken() throws Exception {
		// The token must be saved before the launch, since the start reads it.
		Login.getInstance(null).setToken(tokenOf("bob", "bob123"));

		TvBox box = TvBox.launchApp();
		for (int i = 0; i < 40 && !(box.front() instanceof AddressActivity); i++) {
			box.waitFor(500);
		}

		assertTrue(UserInfo.isLogin());
		assertEquals("bob_tv", UserInfo.getUserName());
		// No sign-in prompt: home goes straight on to the delivery address.
		assertTrue(String.valueOf(box.front()), box.front() instanceof AddressActivity);
	}

	@Test
	public void expiredSessionSignsInAgainAndRetriesTheRequest() throws Exception {
		Login login = Login.getInstance(null);
		login.setToken(tokenOf("alice", "alice123"));
		// The sid is set in both Login and UserInfo, so the first request goes out with it.
		login.setSid("expired0sid");
		UserInfo.resetUserInfo("alice_tv", "100001", null, "expired0sid");

		TvBox box = new TvBox();
		box.start(new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class));
		box.waitFor(2000);

		// A new sid replaced the expired one, and the shop name shows that the retried request
		// succeeded.
		assertNotEquals("expired0sid", UserInfo.getSid());
		assertTrue(UserInfo.isLogin());
		assertTrue(box.texts().toString(), box.texts().contains("  西湖小厨"));
	}
}
