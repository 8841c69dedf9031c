// Stand-in for the analytics SDK's ResponseChecker: tells a usable server reply from an error page.
package com.taobao.statistic.protocol.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseChecker {

	/** A reply is valid when it is a JSON object. */
	public static boolean isValidResponse(String response) {
		if (response == null || response.trim().length() == 0) {
			return false;
		}
		try {
			new JSONObject(response);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
