package unnamed;

/**
 * Number text to double, 0 when the text is null or not a number.
 */
public class NumberUtil {

	/**
	 * "0" and "abc" both give 0, so zero cannot tell bad text from a real zero.
	 */
	public static double toDouble(String text) {
		return ParseUtil.parseDouble(text);
	}
}
