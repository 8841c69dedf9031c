/*
 * Checks under Robolectric, with the backend server started once for the class, that launching the
 * app fills the "CONFIG" preferences with the server's switch values. It then checks that a
 * RemoteConfigSyncer built afterwards reads its SwitchConfig from those preferences, including a
 * value written there by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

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

/** The server's switches are fetched once the first screen is up, kept, and are what the next run starts from. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvBoxSession.TV)
public class RemoteConfigSyncerTest {

	private static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.startUnlessRunning(BackendServer.configuredPort());
	}

	@AfterClass
	public static void stopBackend() {
		// Stops only a server the start call returned; a null result leaves alone any server that
		// was already answering.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void switchesAreFetchedKeptAndReadInTheNextRun() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences kept = app.getSharedPreferences("CONFIG", 0);
		// The key must be absent before launch, so the value read later can only have come from
		// this run's fetch.
		assertFalse(kept.contains("https_verify"));

		TvBox.launchApp();
		// The fetch lands asynchronously after the first screen; runUntil runs the main looper and
		// the app's threads in 50 ms steps for up to 10 s.
		assertTrue(TvBox.runUntil(() -> kept.contains("https_verify"), 10000));
		// The stand-in's values (stubs/server/data.json), not the defaults.
		assertEquals("false", kept.getString("https_verify", null));
		assertFalse(kept.getBoolean("speech_recognizer_enable", true));
		assertEquals("q90", kept.getString("image_quality_wifi", null));

		// The next run starts from what was kept.
		kept.edit().putString("except_upload", "7").commit();
		new RemoteConfigSyncer(app, null, 0);
		// getConfig is static, so it reads whatever the constructor above loaded from the kept
		// preferences.
		SwitchConfig config = RemoteConfigSyncer.getConfig();
		assertEquals("false", config.httpsVerify);
		assertEquals("7", config.exceptUploadPercent);
		assertFalse(config.speechRecognizerEnable);
	}
}
