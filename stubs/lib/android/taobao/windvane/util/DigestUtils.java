// Stand-in for the WindVane SDK's DigestUtils: lower-case hex MD5 of a UTF-8 string and SHA-256 of
// bytes, through java.security.MessageDigest; null when the input is null.
package android.taobao.windvane.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

	public static String md5ToHex(String text) {
		if (text == null) {
			return null;
		}
		return digest("MD5", text.getBytes(StandardCharsets.UTF_8));
	}

	public static String sha256ToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		return digest("SHA-256", data);
	}

	private static String digest(String algorithm, byte[] data) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			TaoLog.e("DigestUtils", algorithm + " unavailable: " + e);
			return null;
		}
	}
}
