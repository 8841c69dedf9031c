// Stand-in for the Taobao SDK's Base64 (commons-codec style byte[] in, byte[] out) over java.util.Base64.
package android.taobao.util;

public class Base64 {
	public static byte[] encodeBase64(byte[] data) {
		return data == null ? null : java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decodeBase64(byte[] data) {
		return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
	}
}
