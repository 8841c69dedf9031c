// Stand-in for the security library's SecBody: the device-bound token ("wua") sent with a signed request.
package com.taobao.securityjni;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import com.taobao.securityjni.tools.DataContext;

/**
 * The token is the HMAC-SHA1 (hex) of the Android id and the given time, keyed with the app key,
 * so it differs per device and per request time.
 */
public class SecBody {

	private final Context context;

	public SecBody(ContextWrapper context) {
		this.context = context;
	}

	public String getSecBodyData(String time) {
		String androidId = null;
		Context c = context != null ? context : GlobalInit.getContext();
		if (c != null) {
			androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return Keys.hmacSha1Hex(Keys.keyOf(new DataContext()), (androidId == null ? "" : androidId) + "&" + time);
	}
}
