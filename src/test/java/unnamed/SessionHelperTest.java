/*
 * Drives failed sign-ins against the backend server, with a handler on the main looper recording
 * each message it receives as text. Each test asserts the exact list, so an extra, missing or
 * reordered message fails it. The first test calls autoLogin directly, first with no token and
 * then with a refused one. The second test walks the on-screen prompt with remote keys, submits a
 * wrong password, then backs out. Sign-out runs before and after every test, so no token or
 * listener carries over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.taobao.ecoupon.model.UserInfo;
import com.taobao.tao.login.Login;
import com.taobao.tao.login.LoginTest;

import java.util.ArrayList;
import java.util.List;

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

/** What the sign-in reports when it cannot sign in: one message for each attempt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class SessionHelperTest {

	private static BackendServer server;

	/** The messages a handler heard, as "what" or "what:obj". */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Bound to the main looper, so messages are handled only while TvBox runs that looper;
	 * runUntil is what delivers them.
	 */
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			heard.add(msg.obj == null ? String.valueOf(msg.what) : msg.what + ":" + msg.obj);
		}
	};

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

	@Before
	@After
	public void signedOut() {
		LoginTest.signOut();
		// Removes the listener the second test registers under -7; running this after each test
		// too keeps it out of later tests.
		Login.getInstance(null).deleteLoadedListener(-7);
	}

	@Test
	public void autoLoginWithoutOrWithARefusedTokenSendsOneMessage() {
		Application app = RuntimeEnvironment.getApplication();
		Login login = Login.getInstance(null);

		// With no token the expected report is NOTIFY_USERLOGIN; after a token the server never
		// issued is set, it is NOTIFY_LOGINFAILED.
		SessionHelper.autoLogin(login, app, recorder);
		login.setToken("tk-not-issued");
		SessionHelper.autoLogin(login, app, recorder);
		// The result of runUntil is ignored; the exact list asserted below shows what actually
		// arrived.
		TvBox.runUntil(() -> heard.size() >= 2, 5000);

		assertEquals("[" + Login.NOTIFY_USERLOGIN + ", " + Login.NOTIFY_LOGINFAILED + "]", heard.toString());
		// A refused token is forgotten, so the next start asks for the account.
		assertEquals("", login.getToken());
	}

	@Test
	public void refusedPasswordReportsFailureAndCancelReportsCancel() {
		TvBox box = LoginTest.launchToPrompt();
		Login.getInstance(null).addLoadedListener(-7, recorder);

		// OK opens the account form, then name, down, password, down, and OK submits the wrong
		// password, which should produce the failure message.
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TvBox.runUntil(() -> box.texts().contains("  登录账号"), 5000);
		box.type("alice");
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.type("wrong");
		box.key(KeyEvent.KEYCODE_DPAD_DOWN);
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TvBox.runUntil(() -> heard.size() >= 1, 10000);
		// OK returns to the account form, and BACK from there should bring the cancel message as
		// the second entry.
		box.key(KeyEvent.KEYCODE_DPAD_CENTER);
		TvBox.runUntil(() -> box.texts().contains("  登录账号"), 5000);
		box.key(KeyEvent.KEYCODE_BACK);
		TvBox.runUntil(() -> heard.size() >= 2, 5000);

		assertEquals("[" + Login.NOTIFY_LOGINFAILED + ", " + Login.NOTIFY_LOGINCANCEL + "]", heard.toString());
		assertFalse(UserInfo.isLogin());
	}
}
