/*
 * Runs the device-security handshake against a DpTestServer whose handler answers by action and
 * token. The first applist, sent without a token, gets 201 with a token; the repeat with the token
 * gets 200 and the list. init gets 203 with a challenge, and challenge gets 200 only when nick,
 * sid, token and answer are all right. The client must keep the token across instances and reach
 * the result callback with 200 after four requests. The reqData log must hold only the action
 * names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;
import com.taobao.tao.util.Constants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tvbox.TvBox;

/** The dp server hands out a device token (201) and asks a challenge (203); the client follows both. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

	@Test
	public void takesANewTokenAndRepeatsThenAnswersAChallenge() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// One signing call with the app key is made before any security call, as AppManagerTest's
		// setup also does.
		new SecretUtil(null).getExternalSign(new LinkedHashMap<String, String>(), new DataContext(0, Constants.appkey));
		// MD5 of "dees" as 32 lowercase hex digits. The sign argument 1 keeps the BigInteger
		// positive, and %032x restores leading zeros. The client must reach this value by applying
		// the challenge's Cat, reverse and MD5 steps.
		final String expectedAnswer = String.format("%032x",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest("dees".getBytes("UTF-8"))));
		DpTestServer server = new DpTestServer(context, (action, data, token) -> {
			// A null token marks the first applist. The 201 body is what SecurityBridge.putValue
			// gives for "tok-1", not the bare token.
			if ("applist".equals(action) && token == null) {
				return new Object[] {201, SecurityBridge.putValue("tok-1", context)};
			} else if ("applist".equals(action)) {
				return new Object[] {200, new JSONObject().put("auth", new JSONArray().put(
						new JSONObject().put("package", "com.yunos.dd").put("app", Constants.appkey)).toString()).toString()};
			} else if ("init".equals(action)) {
				return new Object[] {203, new JSONObject().put("sid", "s1").put("algorithm", new JSONArray()
						.put(new JSONObject().put("type", "Cat").put("name", "salt").put("value", "seed"))
						.put(new JSONObject().put("type", "reverse")).put(new JSONObject().put("type", "MD5"))).toString()};
			}
			// Any one mismatch gives 403 with verified false, so the final assertion holds only if
			// every field was sent correctly.
			boolean right = "challenge".equals(action) && "tok-1".equals(token) && "alice".equals(data.getString("nick"))
					&& "s1".equals(data.getString("sid")) && expectedAnswer.equals(data.getString("answer"));
			return new Object[] {right ? 200 : 403, "{\"verified\":" + right + "}"};
		});
		// Debug logging is turned on so reqData entries get written. The finally block turns it
		// off and stops the server even when an assertion fails.
		Logger.debugEnabled = true;
		try {
			DeviceSecurityImpl security = new DeviceSecurityImpl(context);
			HttpRequestService service = new HttpRequestService();
			security.init(service);
			final List<Object> heard = new ArrayList<Object>();
			new AppManager(context).refresh(security, service, (manager, s, svc) -> heard.add(manager.getMatchedApp()));
			TvBox.runUntil(() -> heard.size() == 1, 10000);
			// Index 1 is the repeated applist, which must carry tok-1 and empty data; index 0 was
			// the tokenless one.
			assertEquals("applist tok-1 {}", server.requests.get(1));
			assertEquals("tok-1", security.getDeviceToken());
			// the token is kept for the next start
			DeviceSecurityImpl restarted = new DeviceSecurityImpl(context);
			restarted.init(service);
			assertEquals("tok-1", restarted.getDeviceToken());

			new ApiRequest(service, restarted, result -> heard.add(result.getCode() + " " + result.getData()))
					.request(ApiAction.init, new JSONObject().put("nick", "alice"));
			TvBox.runUntil(() -> heard.size() == 2, 10000);
			assertEquals("200 {\"verified\":true}", heard.get(1));
			// Four requests in all: two applist, init and challenge. A second token fetch or an
			// extra retry would raise the count.
			assertEquals(4, server.requests.size());
			// the log names the actions sent, not their data or token
			List<String> logged = new ArrayList<String>();
			// Only the messages under the reqData tag are collected; the expected list holds
			// action names alone.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("reqData")) {
				logged.add(item.msg);
			}
			assertEquals(Arrays.asList("applist", "init", "challenge"), logged);
		} finally {
			Logger.debugEnabled = false;
			server.stop();
		}
	}
}
