/*
 * Starts the analytics config for a business that wants UTSample and UTMissing, and waits for one
 * config to be applied and one server reply to be heard. The test then checks the parsed config,
 * the Base64 copy kept in preferences, and a second fetch whose reply carries the gc_304 content
 * and applies the same text again.
 */
package com.taobao.statistic.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taobao.statistic.core.StatisticRuntime;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import tvbox.TvBox;
import unnamed.Base64Util;

/** The analytics config comes from the backend, is kept (Base64) and reaches the businesses that want it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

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
	public void fetchesKeepsAndHandsOnConfigAndReusesItWhenUnchanged() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// "key1" also appears in the name of the preference key read below.
		StatisticRuntime runtime = new StatisticRuntime(context, "key1", context.getString(R.string.ut_config_url), null);
		final List<String> applied = new ArrayList<String>();
		ConfigManager manager = new ConfigManager(runtime, ConfigType.DEFAULT);
		manager.addBusiness(new ConfigBusiness(runtime) {
			@Override
			public List<String> getConfigNames() {
				// UTMissing gets nothing, so the wait expects exactly one apply, from UTSample.
				return Arrays.asList("UTSample", "UTMissing");
			}

			@Override
			public void applyConfig(String name, String configuration) {
				// applied is a plain ArrayList, so each add is made under its lock.
				synchronized (applied) {
					applied.add(name + " " + configuration);
				}
			}
		});

		// A CopyOnWriteArrayList, so the test thread can read what the listener added.
		final List<String> heard = new CopyOnWriteArrayList<String>();
		manager.addListener(reply -> heard.add(reply));

		manager.startBusinesses();
		// The wait's result is ignored; the asserts after it report any timeout.
		TvBox.runUntil(() -> applied.size() == 1 && heard.size() == 1, 10000);
		assertEquals(1, heard.size());
		assertTrue(heard.get(0), heard.get(0).contains("\"UTSample\""));
		JSONObject sample = manager.getBusinessConfig("UTSample");
		assertEquals("{\"ratio\":100}", sample.getString("content"));
		assertEquals(1717200000L, sample.getLong("t"));
		String kept = runtime.getStorageManager().getPreferences().getString("UTConfCache_key1");
		// The kept copy holds UTUpload as well as UTSample, so it stores every config received,
		// not only the ones the business names.
		assertEquals(new JSONObject(new String(Base64Util.decode(kept))).toString(), new JSONObject(
				"{\"UTSample\":" + sample + ",\"UTUpload\":" + manager.getBusinessConfig("UTUpload") + "}").toString());

		// the next fetch names the kept versions; the server answers "unchanged" and the kept text is used
		manager.fetchConfig();
		// A second apply is the sign that the second fetch has been handled.
		TvBox.runUntil(() -> applied.size() == 2, 10000);
		List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("UT.ConfigurationData");
		// The last reply logged under UT.ConfigurationData carries the gc_304 content.
		assertTrue(replies.get(replies.size() - 1).msg.contains("\"content\":\"gc_304\""));
		// Both applies passed the same text, equal to the config parsed from the first reply.
		assertEquals(applied.get(0), applied.get(1));
		assertEquals("UTSample " + sample, applied.get(0));
		assertEquals(sample.toString(), manager.getBusinessConfig("UTSample").toString());
	}
}
