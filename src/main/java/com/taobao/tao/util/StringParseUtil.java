package com.taobao.tao.util;

/**
 * Lenient number parsing for values that come from remote configuration.
 */
public class StringParseUtil {

	/** The integer in the text (surrounding blanks allowed), or 0 when there is none. */
	public static int parseInt(String text) {
		if (text == null) {
			return 0;
		}
		try {
			// A sign is accepted; "1.5" and values beyond the int range give 0.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
