package unnamed;

/**
 * Lenient number parsing for server text: surrounding spaces are ignored, and null or bad text
 * gives the default.
 */
public class ParseUtil {

	public static int parseInt(String text, int defValue) {
		if (text == null) {
			return defValue;
		}
		try {
			// Text outside the int range, such as "3000000000", also gives defValue.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * 0 for null or bad text.
	 */
	public static double parseDouble(String text) {
		if (text == null) {
			return 0d;
		}
		try {
			// Double.parseDouble also accepts "1e3" and "NaN", which come back as numbers rather
			// than 0.
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}
}
