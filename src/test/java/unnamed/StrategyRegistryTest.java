package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A challenge's steps run the named strategies, in order, over the kept device fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class StrategyRegistryTest {

	private static String answer(String steps) {
		return StringUtil.join(ChallengeParser.parseChallenge("{\"algorithm\":[" + steps + "]}").getAlgorithms());
	}

	@Test
	public void runsNamedStrategiesOverTheFingerprint() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new DeviceSecurityImpl(context).init(new HttpRequestService());

		String fingerprint = answer("{\"type\":\"GetHardInfo\",\"value\":\"model\"},{\"type\":\"Cat\",\"value\":\"|\"},"
				+ "{\"type\":\"GetHardInfo\",\"value\":\"uuid\"},{\"type\":\"SHA1\"}");
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest((Build.MODEL + "|" + DeviceConstants.UUID).getBytes("UTF-8"));
		// %040x pads to 40 hex digits, the 20 bytes of SHA-1, so leading zeros are kept.
		assertEquals(String.format("%040x", new BigInteger(1, sha1)), fingerprint);
		// the fingerprint is kept, so it is the same on the next start
		assertEquals(Build.MODEL, context.getSharedPreferences(DeviceConstants.DEVICE_KEY, 0).getString("sixteenth", null));

		// abcdef, mixed with 12: a1b2cdef, shifted by 2: b2cdefa1, reversed: 1afedc2b, cut 1..5: afed
		String sealed = answer("{\"type\":\"Cat\",\"value\":\"abcdef\"},{\"type\":\"Mix\",\"value\":\"12\"},"
				+ "{\"type\":\"Shift\",\"value\":\"2\"},{\"type\":\"reverse\"},{\"type\":\"Sub\",\"value\":\"1,5\"},"
				+ "{\"type\":\"des\",\"value\":\"0123456789abcdef\"},{\"type\":\"aes\",\"value\":\"k\"}");
		// The steps ran in order, so they are undone in reverse. AES comes first, keyed with the
		// 16-byte MD5 of "k", and its output is the hex text of the DES output.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("k".getBytes("UTF-8")), "AES"));
		String desHex = new String(aes.doFinal(DesCipher.hexToBytes(sealed)), "UTF-8");
		byte[] key = DesCipher.hexToBytes("0123456789abcdef");
		assertEquals("afed", new String(DesCipher.decrypt(DesCipher.hexToBytes(desHex), key, key), "UTF-8"));

		// Sub cuts start (inclusive) to end (exclusive); an end past the text stops at its end
		assertEquals("cdefghi", answer("{\"type\":\"Cat\",\"value\":\"abcdefghij\"},{\"type\":\"Sub\",\"value\":\"2,9\"}"));
		assertEquals("cdefghij", answer("{\"type\":\"Cat\",\"value\":\"abcdefghij\"},{\"type\":\"Sub\",\"value\":\"2,12\"}"));
	}
}
