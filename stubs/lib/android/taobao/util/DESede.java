// Stand-in for the Taobao SDK's DESede: triple-DES (JCE "DESede", ECB, PKCS5 padding). The 24-byte
// key is the given key bytes repeated to fill 24 bytes. Failures give null.
package android.taobao.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESede {
	private static final String TAG = "DESede";
	private static final String ALGORITHM = "DESede";
	private static final int KEY_LENGTH = 24;

	public static byte[] encryptMode(byte[] key, byte[] src) {
		return run(Cipher.ENCRYPT_MODE, key, src);
	}

	public static byte[] decryptMode(byte[] key, byte[] src) {
		return run(Cipher.DECRYPT_MODE, key, src);
	}

	private static byte[] run(int mode, byte[] key, byte[] src) {
		if (key == null || key.length == 0 || src == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/PKCS5Padding");
			cipher.init(mode, deriveKey(key));
			return cipher.doFinal(src);
		} catch (Exception e) {
			TaoLog.Logw(TAG, (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed: " + e);
			return null;
		}
	}

	private static SecretKey deriveKey(byte[] key) {
		byte[] full = new byte[KEY_LENGTH];
		for (int i = 0; i < KEY_LENGTH; i++) {
			full[i] = key[i % key.length];
		}
		return new SecretKeySpec(full, ALGORITHM);
	}
}
