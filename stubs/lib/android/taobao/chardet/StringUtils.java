// Stand-in for the Taobao SDK's android.taobao.chardet.StringUtils.
package android.taobao.chardet;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
