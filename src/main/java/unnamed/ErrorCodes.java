/*
 * Treats the codes "ERR_SID_INVALID" and "ERRCODE_AUTH_REJECT" as an expired login; null or any
 * other code is not.
 */
package unnamed;

/**
 * 认证错误码
 * 
 */
public class ErrorCodes {
	private static int timeoutMillis = 20000;

	/**
	 * 登录失效
	 */
	public static boolean isSessionInvalid(String errCode) {
		if (errCode != null) {
			if (errCode.equals("ERR_SID_INVALID")
					|| errCode.equals("ERRCODE_AUTH_REJECT")) {
				return true;
			}
		}
		return false;
	}

}
