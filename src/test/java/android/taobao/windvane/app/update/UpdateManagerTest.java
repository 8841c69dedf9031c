/*
 * Describes an installed web app at version 1.0.0 and asks UpdateManager to check the gateway for
 * it twice. The first check reports the newer WebAppInfo to a callback. The second passes no
 * callback, and afterwards the container manager should list the app at the newer version.
 * HybridPlugin is initialised before either check. Both checks finish asynchronously, so the test
 * polls with runUntil.
 */
package android.taobao.windvane.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.taobao.windvane.HybridPlugin;
import android.taobao.windvane.app.AppContainer;
import android.taobao.windvane.app.ContainerManager;
import android.taobao.windvane.app.WebAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tvbox.TvBox;

/** A web app's newer version on the gateway is reported, or downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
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
	public void newerVersionIsReportedThenInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		HybridPlugin.init(app, null, 0, "yyz.zip");
		HybridPlugin.initParameter("imei1", "imsi1", "appkey1", "700145");
		AppContainer current = new AppContainer(app);
		current.setName("menuapp");
		current.setVersion("1.0.0");
		current.setSeqId(1);
		current.setOsv("4.0");
		// The host is the key later looked up in ContainerManager's apps map.
		current.setHost("menu.dd.app");

		List<WebAppInfo> reported = new ArrayList<WebAppInfo>();
		new UpdateManager(app).checkUpdate(current, true, (mine, newer) -> reported.add(newer));
		// runUntil returns whether the condition came true within 10000 ms; asserting it turns a
		// timeout into a clear failure instead of an index error on get(0).
		assertTrue(TvBox.runUntil(() -> !reported.isEmpty(), 10000));
		assertEquals("1.0.2", reported.get(0).getVersion());

		// With false and a null callback, the newer version ends up installed under the same host.
		new UpdateManager(app).checkUpdate(current, false, null);
		assertTrue(TvBox.runUntil(() -> ContainerManager.getInstance().getApps().containsKey("menu.dd.app"), 10000));
		AppContainer installed = ContainerManager.getInstance().getApps().get("menu.dd.app");
		assertEquals("1.0.2", installed.getVersion());
	}
}
