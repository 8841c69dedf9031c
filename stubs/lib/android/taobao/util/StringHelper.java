// Stand-in for the Taobao SDK's StringHelper: signutf8 is the MD5 of the UTF-8 bytes as lower-case hex.
package android.taobao.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {
	public static String signutf8(String s) {
		if (s == null) {
			return null;
		}
		return md5Hex(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
