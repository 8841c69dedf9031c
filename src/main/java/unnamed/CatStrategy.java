package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "Cat": the source with the argument (params[0]) appended.
 */
public final class CatStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		// A missing or null argument appends nothing, so the source comes back as it is.
		String arg = params.length > 0 && params[0] != null ? params[0].toString() : "";
		return input.getSource() + arg;
	}
}
