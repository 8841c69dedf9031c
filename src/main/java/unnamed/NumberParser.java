package unnamed;

/**
 * Integer text to int, with a default for null or bad text.
 */
public class NumberParser {

	/**
	 * Surrounding spaces are ignored: " 42 " gives 42, while "4.2" gives defValue.
	 */
	public static int parseInt(String text, int defValue) {
		return ParseUtil.parseInt(text, defValue);
	}
}
