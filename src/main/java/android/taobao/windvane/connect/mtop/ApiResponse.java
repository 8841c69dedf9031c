package android.taobao.windvane.connect.mtop;

import android.taobao.windvane.util.TaoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gateway answer {"api":..,"v":..,"ret":["CODE::message",..],"data":{..}}. It is a success when
 * its first ret entry has the code SUCCESS.
 */
public class ApiResponse {
	public boolean success = false;
	/** The data object; an empty object when the answer has none. */
	public JSONObject data = new JSONObject();
	public String api;
	public String v;
	/** The code of the first ret entry, e.g. "SUCCESS" or "FAIL_SYS_ERROR". */
	public String errCode;
	/** The message of the first ret entry. */
	public String errMsg;

	/**
	 * Reads the answer into this object and returns it; text that is no answer leaves success false.
	 */
	public ApiResponse parseResult(String content) {
		// success and data are reset first, so a reused object never keeps an earlier answer's
		// success or data.
		success = false;
		data = new JSONObject();
		if (content == null) {
			return this;
		}
		try {
			JSONObject answer = new JSONObject(content);
			api = answer.optString(ApiConstants.API);
			v = answer.optString(ApiConstants.V);
			JSONArray ret = answer.optJSONArray(ApiConstants.RET);
			// An answer without ret entries stays a failure.
			if (ret != null && ret.length() > 0) {
				String first = ret.optString(0);
				int sep = first.indexOf("::");
				// E.g. "FAIL_SYS_ERROR::busy" gives code FAIL_SYS_ERROR and message "busy"; an
				// entry without "::" is all code with an empty message.
				errCode = sep < 0 ? first : first.substring(0, sep);
				errMsg = sep < 0 ? "" : first.substring(sep + 2);
				success = "SUCCESS".equals(errCode);
			}
			// A data value that is no object leaves the empty object.
			JSONObject dataObj = answer.optJSONObject(ApiConstants.DATA);
			if (dataObj != null) {
				data = dataObj;
			}
		} catch (JSONException e) {
			TaoLog.e("ApiResponse", "parseResult: not an answer: " + content);
		}
		return this;
	}
}
