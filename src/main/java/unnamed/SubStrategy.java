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
			if (end >= (len - input.getStart()))
				input.setStart(len - input.getStart());
			result = src.substring(input.getStart(), input.getEnd());
		} catch (Exception e) {
			e.printStackTrace();
			result = input.getSource();
		}
		return result;
	}

}
