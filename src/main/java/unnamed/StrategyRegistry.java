/*
 * Maps string keys to IStrategy implementations and to device attribute values. createStrategy
 * returns a new strategy object per call, and getDeviceInfo lazily builds one shared
 * DeviceFingerprint from DeviceConstants.DEVICE_KEY and answers each key from one of its getters,
 * except "uuid", which returns DeviceConstants.UUID.
 */
package unnamed;

import com.taobao.dp.strategy.IStrategy;

public final class StrategyRegistry {
	/**
	 * Public and non-final, so reassigning them elsewhere changes which strings createStrategy and
	 * its case-sensitive equals checks recognise.
	 */
	public static String catkey = "Cat", mixkey = "Mix", shiftkey = "Shift",
			reversekey = "reverse", aeskey = "aes", deskey = "des",
			subkey = "Sub", hardinfokey = "GetHardInfo";
	/**
	 * Package-visible; created on the first getDeviceInfo call and reused for every key after
	 * that.
	 */
	static DeviceFingerprint deviceInfo = null;

	public static IStrategy createStrategy(String key) {
		IStrategy strategy = null;
		if (key.equals(catkey)) {
			strategy = new CatStrategy();
		} else if (key.equals(mixkey)) {
			strategy = new MixStrategy();
		} else if (key.equals(shiftkey)) {
			strategy = new ShiftStrategy();
		} else if (key.equals(reversekey)) {
			strategy = new ReverseStrategy();
		} else if (key.equals(aeskey)) {
			strategy = new AesStrategy();
		} else if (key.equals(deskey)) {
			strategy = new DesStrategy();
		} else if (key.equals(subkey)) {
			strategy = new SubStrategy();
		} else if (key.equals(hardinfokey)) {
			strategy = new HardInfoStrategy();
		} else if ("MD5、SHA1、SHA256、SHA384、SHA512".contains(key)) {
			strategy = new HashStrategy();
		}
		// null for an unrecognised key; a null key throws NullPointerException at the first
		// equals.
		return strategy;
	}

	public static String getDeviceInfo(String key) {
		if (deviceInfo == null) {
			deviceInfo = DeviceInfoFactory.create(DeviceConstants.DEVICE_KEY);
		}
		// Exceptions from the getters are printed and give null, the same result as an unknown
		// key; DeviceInfoFactory.create runs outside this try.
		try {
			if (key.equals("wifi")) {
				return deviceInfo.getFirst();
			} else if (key.equals("uuid")) {
				return DeviceConstants.UUID;
			} else if (key.equals("aid")) {
				return deviceInfo.getSecond();
			} else if (key.equals("imei")) {
				return deviceInfo.getThird();
			} else if (key.equals("imsi")) {
				return deviceInfo.getFourth();
			} else if (key.equals("phone")) {
				return deviceInfo.getFifth();
			} else if (key.equals("os")) {
				return deviceInfo.getSixth();
			} else if (key.equals("resolution")) {
				return deviceInfo.getSeventh();
			} else if (key.equals("bluetooth")) {
				return deviceInfo.getEighth();
			} else if (key.equals("sim")) {
				return deviceInfo.getNinth();
			} else if (key.equals("serial")) {
				return deviceInfo.getTenth();
			} else if (key.equals("sd")) {
				return deviceInfo.getEleventh();
			} else if (key.equals("cpu")) {
				return deviceInfo.getTwelfth();
			} else if (key.equals("freq")) {
				return deviceInfo.getThirteenth();
			} else if (key.equals("ram")) {
				return deviceInfo.getFourteenth();
			} else if (key.equals("storage")) {
				return deviceInfo.getFifteenth();
			} else if (key.equals("model")) {
				return deviceInfo.getSixteenth();
			} else if (key.equals("utdid")) {
				return deviceInfo.getSeventeenth();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
