// Part of the security library stand-in: the keyed digests and key choice the other classes share.
package com.taobao.securityjni;

import com.taobao.securityjni.tools.DataContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Keys {

	private Keys() {
	}

	/** The context's key bytes, else the stored app key (remembering a given key as the app key). */
	static byte[] keyOf(DataContext ctx) {
		if (ctx != null && ctx.extData != null && ctx.extData.length > 0) {
			StaticDataStore.remember(ctx.extData);
			return ctx.extData;
		}
		return StaticDataStore.storedAppKey().getBytes(StandardCharsets.UTF_8);
	}

	static String hmacSha1Hex(byte[] key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// An empty key is not allowed by SecretKeySpec; a single zero byte is the same HMAC key.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA1"));
			return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] digest(String algorithm, byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			for (byte[] part : parts) {
				md.update(part);
			}
			return md.digest();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return s.toString();
	}
}
