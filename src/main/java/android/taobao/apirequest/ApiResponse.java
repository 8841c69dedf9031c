package android.taobao.apirequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's envelope {"api","v","ret":["CODE::message"],"data":{...}}: success is a first
 * ret code of SUCCESS; data is the data object, whose toString() is its JSON.
 */
public class ApiResponse {

	public String api;
	public String v;
	public boolean success;
	public String errCode;
	public String errInfo;
	public JSONObject data;

	/** Throws IllegalArgumentException when the text is not a JSON object. */
	public ApiResponse parseResult(String json) {
		JSONObject envelope;
		try {
			envelope = new JSONObject(json);
		} catch (JSONException e) {
			// Malformed text becomes an unchecked exception, so callers need no JSONException
			// handling.
			throw new IllegalArgumentException(e);
		}
		api = envelope.optString("api", null);
		v = envelope.optString("v", null);
		JSONArray ret = envelope.optJSONArray("ret");
		// Without ret, success, errCode and errInfo keep whatever values they already held.
		if (ret != null) {
			String[] codes = new String[ret.length()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = ret.optString(i);
			}
			parserRet(codes);
		}
		data = envelope.optJSONObject("data");
		return this;
	}

	/** Reads "CODE::message" from the first entry. */
	public void parserRet(String[] ret) {
		if (ret == null || ret.length == 0 || ret[0] == null) {
			// A missing first entry counts as failure, and errCode is left as it was.
			success = false;
			return;
		}
		String first = ret[0];
		int sep = first.indexOf("::");
		// Without "::" the whole entry is the code. "FAIL_SYS::busy" gives code FAIL_SYS and info
		// "busy".
		errCode = sep < 0 ? first : first.substring(0, sep);
		errInfo = sep < 0 ? "" : first.substring(sep + 2);
		success = "SUCCESS".equals(errCode);
	}
}
