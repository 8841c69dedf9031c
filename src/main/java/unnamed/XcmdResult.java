package unnamed;

/**
 * One pushed command handed to an XcmdListener: its key (such as "newConfig=") and the text that
 * followed it.
 */
public class XcmdResult {
	/**
	 * Both fields are set once at creation and are never checked for null.
	 */
	private final String key;
	private final String value;

	public XcmdResult(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
