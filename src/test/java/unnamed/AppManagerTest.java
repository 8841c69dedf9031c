/*
 * Serves a fixed three-entry app list from a DpTestServer and checks AppManager.refresh. The first
 * call fetches the list, matches this app's entry and keeps the other installed package in apps,
 * leaving out the package that is not installed. Once the list is saved under "appbases", a new
 * manager is served from the cache inside refresh, with no request. Back-dating "time" by 25 hours
 * makes the next refresh fetch again. A second test hands AuthListener an empty list directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;
import com.taobao.tao.util.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvbox.TvBox;

/** The authorised-app list comes from the dp server once a day and from the cache in between. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	private Context context;
	private DpTestServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// the app key the security calls settle on, as the app's own signed requests make it
		new SecretUtil(null).getExternalSign(new LinkedHashMap<String, String>(), new DataContext(0, Constants.appkey));
		// Only com.other.tv is installed; com.not.installed stays absent, so filtering by
		// installed packages can be seen.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.tv";
		shadowOf(context.getPackageManager()).installPackage(other);
		final JSONArray apps = new JSONArray()
				.put(new JSONObject().put("package", "com.yunos.dd").put("authority", "com.yunos.dd.mastiff").put("app", Constants.appkey))
				.put(new JSONObject().put("package", "com.other.tv").put("authority", "com.other.tv.mastiff").put("app", "k2"))
				.put(new JSONObject().put("package", "com.not.installed").put("app", "k3"));
		// The handler ignores action, data and token and always returns the same 200 list, so
		// server.requests is the only way to tell fetches apart.
		server = new DpTestServer(context, (action, data, token) ->
				new Object[] {200, new JSONObject().put("auth", apps.toString()).toString()});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fetchesTheListOnceADayAndServesTheCacheInBetween() {
		DeviceSecurityImpl security = new DeviceSecurityImpl(context);
		HttpRequestService service = new HttpRequestService();
		security.init(service);
		final List<AppManager> ready = new ArrayList<AppManager>();
		AuthCallback callback = (manager, s, svc) -> ready.add(manager);
		AppManager manager = new AppManager(context);

		manager.refresh(security, service, callback);
		TvBox.runUntil(() -> ready.size() == 1, 10000);
		assertEquals(1, server.requests.size());
		// No device token yet, so the request shows null and empty data.
		assertEquals("applist null {}", server.requests.get(0));
		assertEquals("com.yunos.dd.mastiff", manager.getMatchedApp().getAuthority());
		// apps holds only the other installed package. This app's entry is reported by
		// getMatchedApp, and the uninstalled entry is dropped.
		assertEquals(1, manager.apps.size());
		assertEquals("com.other.tv", ((AppInfo) manager.apps.get(0)).getPackageName());

		// the list is kept once the callback is done
		TvBox.runUntil(() -> context.getSharedPreferences("AppManager", 0).contains("appbases"), 5000);
		AppManager later = new AppManager(context);
		later.refresh(security, service, callback);
		// There is no wait here, yet ready is already 2 and the request count stays 1, so the
		// cached list reached the callback during refresh itself.
		assertEquals(2, ready.size());
		assertEquals("com.yunos.dd.mastiff", later.getMatchedApp().getAuthority());
		assertEquals(1, server.requests.size());

		// a day later the list is fetched again
		context.getSharedPreferences("AppManager", 0).edit()
				.putString("time", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L)).commit();
		later.refresh(security, service, callback);
		TvBox.runUntil(() -> ready.size() == 3, 10000);
		assertEquals(2, server.requests.size());
	}

	@Test
	public void anEmptyListStillReachesTheCallback() {
		DeviceSecurityImpl security = new DeviceSecurityImpl(context);
		final List<AppManager> ready = new ArrayList<AppManager>();
		AppManager manager = new AppManager(context);
		ServerResult reply = new ServerResult();
		reply.setCode(200);
		reply.setData("{\"auth\":\"[]\"}");
		// onServerEvent is called directly with a 200 reply whose auth is the string "[]", and no
		// service. The callback must still run once, with no matched app and an empty apps list.
		new AuthListener(manager, security, (m, s, svc) -> ready.add(m), null).onServerEvent(reply);
		assertEquals(1, ready.size());
		assertNull(manager.getMatchedApp());
		assertEquals(0, manager.apps.size());
	}
}
