package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "Shift": the source rotated left by the number of places the argument (params[0]) gives; a
 * negative number rotates right. "abcde" shifted by 2 gives "cdeab". A missing or unreadable number
 * leaves the source as it is.
 */
public final class ShiftStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		String src = input.getSource();
		// A null source or a missing argument is caught below, and the source comes back as it
		// was.
		try {
			int len = src.length();
			if (len == 0) {
				return src;
			}
			// With -7 on "abcde": -7 % 5 = -2, plus 5 gives 3, so the result is "deabc".
			int places = Integer.parseInt(params[0].toString().trim()) % len;
			if (places < 0) {
				places += len;
			}
			return src.substring(places) + src.substring(0, places);
		} catch (Exception e) {
			Logger.logException(e);
			return src;
		}
	}
}
