/*
 * Holds an API name, a version defaulting to "1.0.0" and a NEED_ECODE flag defaulting to false,
 * with plain getters and setters and no checks on the values set.
 */
package unnamed;

public class ApiInData {
	private boolean NEED_ECODE = false;
	/**
	 * API 名称
	 */
	private String API_NAME = "";
	/**
	 * API 版本号
	 */

	private String VERSION = "1.0.0";

	public String getAPI_NAME() {
		return API_NAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	
	public void setAPI_NAME(String aPI_NAME) {
		API_NAME = aPI_NAME;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public void setNEED_ECODE(boolean nEED_ECODE) {
		NEED_ECODE = nEED_ECODE;
	}
	
	
	
}
