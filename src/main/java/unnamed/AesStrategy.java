package unnamed;

import com.taobao.dp.strategy.IStrategy;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * "aes": hex of the source's UTF-8 bytes under AES/ECB/PKCS5Padding, keyed with the MD5 of the
 * argument (params[0]), so the same source and argument always give the same text. null on failure.
 */
public final class AesStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		try {
			// MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the
			// argument.
			byte[] key = DigestUtil.digest(params[0].toString(), "MD5");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return StringUtil.toHex(cipher.doFinal(input.getSource().getBytes("UTF-8")));
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
