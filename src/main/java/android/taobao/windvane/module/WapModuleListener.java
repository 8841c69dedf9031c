package android.taobao.windvane.module;

/**
 * Result of WapModule.getRealUrl.
 */
public interface WapModuleListener {
	/**
	 * @param moduleName the module
	 * @param url the real URL (resCode 1), or the module link itself or null (resCode 0)
	 * @param postData the body to POST, or null to GET
	 * @param resCode 1 success, 0 failure
	 * @param desc what happened
	 */
	void callback(String moduleName, String url, byte[] postData, int resCode, String desc);
}
