/*
 * Returns the part of the input source from its start to its end index; any error, such as a
 * negative start or a start past the end, prints the trace and returns the whole source.
 */
package unnamed;

import com.taobao.dp.strategy.IStrategy;

public final class SubStrategy implements IStrategy {

	@Override
	public final String evaluate(final StrategyInput input, Object... objects) {
		String result = null;
		try {
			String src = input.getSource();
			int len = src.length();
			int end = input.getEnd();
			// An end past the text is cut to its length.
			if (end > len)
				end = len;
			result = src.substring(input.getStart(), end);
		} catch (Exception e) {
			e.printStackTrace();
			result = input.getSource();
		}
		return result;
	}

}
