// Stand-in for the analytics SDK's org.usertrack.android.utils.StringUtil.
package org.usertrack.android.utils;

import java.nio.charset.StandardCharsets;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null stays null; bytes are read as UTF-8; anything else is its toString(). */
	public static String convertToString(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof byte[]) {
			return new String((byte[]) o, StandardCharsets.UTF_8);
		}
		return o.toString();
	}
}
