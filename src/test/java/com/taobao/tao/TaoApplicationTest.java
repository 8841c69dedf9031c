/*
 * Drives the app's start-up under Robolectric with the TV qualifier, against a local backend that
 * is started once for the class and shared by all its tests. A launcher start should show the
 * splash for two to three seconds, then the home screen, and leave the static fields that the
 * initializers fill. A device id fetched for the app key should be stored in shared preferences
 * and carried in later request URLs. Backing out of home should null the request executors, and a
 * push start should end with no screen in front.
 */
package com.taobao.tao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.deviceid.DeviceIDManager;
import android.taobao.threadpool2.ThreadPool;
import android.view.KeyEvent;

import com.taobao.ecoupon.activity.PortalActivity;
import com.taobao.ecoupon.activity.SplashActivity;
import com.taobao.tao.util.Constants;
import com.yunos.dd.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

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

/** The app's start on the box: initializers, splash, device id, foreground and background, a push start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class TaoApplicationTest {

	/**
	 * Used only to stop the backend afterwards; stopBackend stops it only when this class holds
	 * one.
	 */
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

	/**
	 * Reads a private field by reflection, with owner null for a static field, as the ThreadPool
	 * check passes. getDeclaredField sees only fields declared on cls itself and throws
	 * NoSuchFieldException for an unknown name.
	 */
	private static Object field(Class<?> cls, Object owner, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void startRunsTheInitializersAndTheSplashOpensHome() {
		Application app = RuntimeEnvironment.getApplication();
		TvBox box = new TvBox();
		// Taken before start(), so the measured time includes launching the splash.
		long started = SystemClock.uptimeMillis();
		box.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
		Activity splash = box.front();
		assertTrue(String.valueOf(splash), splash instanceof SplashActivity);

		// Waits up to 5000 ms for the splash to finish. The window below then accepts, for
		// example, 2400 ms and rejects 1900 ms or 3100 ms.
		TvBox.runUntil(splash::isFinishing, 5000);
		long shown = SystemClock.uptimeMillis() - started;
		assertTrue("splash shown " + shown + " ms", shown >= 2000 && shown < 3000);
		// The front activity is read only after settle(), once the finished splash has had its
		// turn.
		box.settle();
		assertTrue(String.valueOf(box.front()), box.front() instanceof PortalActivity);
		assertTrue(splash.isDestroyed());

		// These are static values the start-up initializers leave behind; the base URL must equal
		// the string resource.
		assertEquals("700145", TaoApplication.sTTID);
		assertEquals(app.getString(R.string.api3_base_url), TaoApplication.apiBaseUrl);
		assertTrue(Constants.screen_width > 0);
		assertTrue(TaoApplication.isNetPermit());
	}

	@Test
	public void deviceIdIsAskedKeptAndSentWithLaterRequests() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DeviceIDManager ids = DeviceIDManager.getInstance();
		// Clearing the stored id first means the id below comes from a new request, not from an
		// earlier test.
		ids.clear(app, Constants.appkey);

		// The call the start makes (TaobaoInitializer.initTaoSdk).
		String id = ids.getDeviceID(app, Constants.appkey).get(10, TimeUnit.SECONDS);
		assertTrue(id, id.startsWith("dev"));
		// contains rather than equals, because the id is kept inside a larger value under that
		// key.
		assertTrue(app.getSharedPreferences("deviceId_store", 0).getString("deviceId_jsoniInfo", "").contains(id));

		TaoApiRequest request = new TaoApiRequest();
		request.addParams("api", "mtop.life.diandian.takeoutShopCategoryList");
		// A request built afterwards must carry the same id as a deviceId parameter.
		assertTrue(request.generalRequestUrl(TaoApplication.apiBaseUrl).contains("deviceId=" + id));
	}

	@Test
	public void foregroundStartsRequestsAndTheLastScreenGoneTearsDown() throws Exception {
		TvBox box = TvBox.launchApp();
		// 3000 ms covers the splash's two-to-three-second delay checked in the first test.
		box.waitFor(3000);
		assertTrue(box.front() instanceof PortalActivity);
		ApiRequestMgr requests = ApiRequestMgr.getInstance();
		// assertSame requires the manager to hold the application object itself, not an activity.
		assertSame(RuntimeEnvironment.getApplication(), requests.m_Context);
		assertTrue(field(ApiRequestMgr.class, requests, "executor") != null);

		// Leaving the home screen (its sign-in prompt first) leaves the app.
		for (int i = 0; i < 3 && box.front() != null; i++) {
			box.key(KeyEvent.KEYCODE_BACK);
		}
		assertNull(box.front());
		// Both executors, the manager's instance field and ThreadPool's static one, must be null
		// once the last screen is gone.
		assertNull(field(ApiRequestMgr.class, requests, "executor"));
		assertNull(field(ThreadPool.class, null, "executor"));
	}

	@Test
	public void pushStartFinishesWithoutOpeningAnotherScreen() {
		Application app = RuntimeEnvironment.getApplication();
		TvBox box = new TvBox();
		// The extra's key is a string resource and its value is START_ORDER. Started this way, the
		// splash must finish without leaving any activity in front.
		box.start(new Intent(app, SplashActivity.class).putExtra(app.getString(R.string.push_start_intent),
				SplashActivity.START_ORDER));
		box.waitFor(3000);

		assertNull(box.front());
	}
}
