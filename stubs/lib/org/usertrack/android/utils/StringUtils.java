// Stand-in for the analytics SDK's org.usertrack.android.utils.StringUtils.
package org.usertrack.android.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
