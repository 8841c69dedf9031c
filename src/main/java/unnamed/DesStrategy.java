package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "des": hex of the source's UTF-8 bytes under DES/CBC (DesCipher); the argument (params[0]) is the
 * 8-byte key in hex, which is also the IV. null for a key that is not 16 hex digits.
 */
public final class DesStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		try {
			// The key also serves as the IV, so the same source and key always give the same text.
			byte[] key = DesCipher.hexToBytes(params[0].toString());
			// DES needs exactly 8 key bytes; any other length ends here with null.
			if (key == null || key.length != 8) {
				return null;
			}
			byte[] sealed = DesCipher.encrypt(input.getSource().getBytes("UTF-8"), key, key);
			return sealed == null ? null : StringUtil.toHex(sealed);
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}
}
