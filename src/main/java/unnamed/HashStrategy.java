package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "MD5", "SHA1", "SHA256", "SHA384", "SHA512": lower-case hex of the digest (DigestUtil) of the
 * source's UTF-8 bytes. The algorithm is the key the strategy was made under (params[1]). null for an
 * algorithm DigestUtil does not know.
 */
public final class HashStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		// params[1] holds the algorithm key. Without it the result is null rather than a digest.
		if (params.length < 2 || params[1] == null) {
			return null;
		}
		byte[] digest = DigestUtil.digest(input.getSource(), params[1].toString());
		// A null digest means the algorithm is unknown, and it is passed on as null.
		return digest == null ? null : StringUtil.toHex(digest);
	}
}
