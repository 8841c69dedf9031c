// Stand-in for the security library's UtilWX: Put encrypts and Get decrypts, with AES in Java.
package com.taobao.securityjni;

import android.content.ContextWrapper;
import android.util.Log;

import com.taobao.securityjni.tools.DataContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with the key taken from the first 16 bytes of SHA-256 of the DataContext key
 * (see SecretUtil). The text is Base64 of a random 16-byte IV followed by the cipher text, so
 * Get(Put(x)) == x under the same key.
 */
public class UtilWX {

	private static final String TAG = "UtilWX";
	private static final SecureRandom RANDOM = new SecureRandom();

	public UtilWX(ContextWrapper context) {
	}

	public String Put(String value, DataContext ctx) {
		if (value == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(ctx), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			Log.w(TAG, "Put failed: " + e);
			return null;
		}
	}

	/** null for null, text that is not Base64, or data sealed under another key. */
	public String Get(String sealedText, DataContext ctx) {
		if (sealedText == null) {
			return null;
		}
		try {
			byte[] in = Base64.getDecoder().decode(sealedText.trim());
			if (in.length < 32) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey(ctx), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Get: not Base64");
			return null;
		} catch (GeneralSecurityException e) {
			Log.w(TAG, "Get failed: " + e);
			return null;
		}
	}

	private static SecretKeySpec aesKey(DataContext ctx) {
		byte[] hash = Keys.digest("SHA-256", Keys.keyOf(ctx));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
