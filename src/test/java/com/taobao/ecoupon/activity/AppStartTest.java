package com.taobao.ecoupon.activity;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import tvbox.TvBox;
import tvbox.TvBoxSession;

/** The app starts from its launcher on the box and its home screen shows the stand-in's categories and shops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class AppStartTest {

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
	public void launcherReachesHomeWithCategoriesAndShops() {
		TvBox box = TvBox.launchApp();
		box.waitFor(3000);

		assertTrue(box.front() instanceof PortalActivity);
		List<String> texts = box.texts();
		assertTrue(texts.toString(), texts.contains("  中式快餐") || texts.contains("> 中式快餐"));
		assertTrue(texts.toString(), texts.contains("  西湖小厨") || texts.contains("> 西湖小厨"));
	}
}
