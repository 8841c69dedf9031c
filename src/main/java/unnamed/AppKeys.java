/*
 * Picks the app key and app secret by GlobalConfig.environment: ONLINE and PREVIEW share one
 * value, DAILY has its own, and any other environment gets the empty string.
 */
package unnamed;

import com.taobao.ecoupon.GlobalConfig;

public class AppKeys {

	public static String getAppKey() {
		String result = "";
		switch (GlobalConfig.environment) {
		case ONLINE:
			result = "YOUR_APP_KEY";
			break;
		case PREVIEW:
			result = "YOUR_APP_KEY";
			break;
		case DAILY:
			result = "YOUR_DAILY_APP_KEY";
			break;
		default:
			break;
		}
		return result;
	}

	public static String getAppSecret() {
		String result = "";
		switch (GlobalConfig.environment) {
		case ONLINE:
			result = "YOUR_APP_SECRET";
			break;
		case PREVIEW:
			result = "YOUR_APP_SECRET";
			break;
		case DAILY:
			result = "YOUR_DAILY_APP_SECRET";
			break;
		default:
			break;
		}
		return result;
	}

}
