package unnamed;

import java.util.Base64;

/**
 * Base64 text without line breaks.
 */
public final class Base64Util {

	public static String encode(byte[] data) {
		// Standard alphabet with padding and no line breaks.
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Returns null for null or text that is not Base64.
	 */
	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		try {
			// The basic decoder rejects line breaks and URL-safe characters, which then give null.
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
