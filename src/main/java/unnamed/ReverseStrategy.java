/*
 * Turns the source text around and ignores the params and the input's range; "abc" gives "cba".
 */
package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "reverse": the source read backwards.
 */
public final class ReverseStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		return new StringBuilder(input.getSource()).reverse().toString();
	}
}
