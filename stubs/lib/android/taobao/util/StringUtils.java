// Stand-in for the Taobao SDK's android.taobao.util.StringUtils.
package android.taobao.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
