package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "Mix": the characters of the source and of the argument (params[0]) taken in turn, source first;
 * what is left of the longer one follows. "abc" mixed with "12" gives "a1b2c".
 */
public final class MixStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		String src = input.getSource();
		// A missing or null argument mixes with "", which returns the source unchanged.
		String arg = params.length > 0 && params[0] != null ? params[0].toString() : "";
		StringBuilder mixed = new StringBuilder(src.length() + arg.length());
		// The loop runs to the longer length. With "ab" and "1234" the result is "a1b234".
		for (int i = 0; i < Math.max(src.length(), arg.length()); i++) {
			if (i < src.length()) {
				mixed.append(src.charAt(i));
			}
			if (i < arg.length()) {
				mixed.append(arg.charAt(i));
			}
		}
		return mixed.toString();
	}
}
