package unnamed;

import com.taobao.dp.strategy.IStrategy;

import java.util.List;

public final class StringUtil {

	/**
	 * Answers a challenge: runs its algorithm steps (AlgorithmParam) in order, each over the result
	 * of the one before, starting from "". A step runs the strategy StrategyRegistry makes for its
	 * type, with its value and type as the arguments; a value "start,end" is also the range a Sub
	 * step cuts. Returns null for a null or empty list, an unknown type, or a step without a result.
	 */
	public static String join(List algorithms) {
		if (algorithms == null || algorithms.isEmpty()) {
			return null;
		}
		// The first step works on the empty string.
		String answer = "";
		for (Object o : algorithms) {
			// Each element must be an AlgorithmParam, or this cast throws ClassCastException.
			AlgorithmParam param = (AlgorithmParam) o;
			if (param.getType() == null) {
				return null;
			}
			IStrategy strategy = StrategyRegistry.createStrategy(param.getType());
			if (strategy == null) {
				return null;
			}
			StrategyInput input = new StrategyInput(answer);
			String value = param.getValue();
			// Only two runs of digits joined by one comma set a range. "3, 5" or "-1,4" leave the
			// whole text. The value is passed as the first argument either way.
			if (value != null && value.matches("\\d+,\\d+")) {
				String[] range = value.split(",");
				input = new StrategyInput(answer, Integer.parseInt(range[0]), Integer.parseInt(range[1]));
			}
			answer = strategy.evaluate(input, value, param.getType());
			if (answer == null) {
				return null;
			}
		}
		return answer;
	}

	/**
	 * Lower-case hex of the bytes, two digits each.
	 */
	public static String toHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift drops the sign bits, so byte -1 gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
