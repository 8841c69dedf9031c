package unnamed;

import com.taobao.dp.strategy.IStrategy;

/**
 * "GetHardInfo": the source with the device-fingerprint field that the argument (params[0]) names
 * appended (StrategyRegistry.getDeviceInfo: "imei", "model", "uuid", ...). A field the device does
 * not have adds nothing.
 */
public final class HardInfoStrategy implements IStrategy {

	@Override
	public final String evaluate(StrategyInput input, Object... params) {
		// With no argument or a null argument, the source comes back unchanged.
		String field = params.length > 0 && params[0] != null ? StrategyRegistry.getDeviceInfo(params[0].toString()) : null;
		// A field of "" also leaves the source unchanged.
		return field == null ? input.getSource() : input.getSource() + field;
	}
}
