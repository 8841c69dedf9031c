package unnamed;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The status line and header fields of a response; names are matched without regard to case.
 */
public class ResponseHeaders {
	private final int code;
	private final String message;
	/**
	 * Case-insensitive order makes get("content-length") find "Content-Length". Names that differ
	 * only in case keep the list put last.
	 */
	private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

	public ResponseHeaders(int code, String message, Map<String, List<String>> fields) {
		this.code = code;
		this.message = message;
		for (Map.Entry<String, List<String>> e : fields.entrySet()) {
			// HttpURLConnection lists the status line under a null name.
			if (e.getKey() != null) {
				// The value lists are stored as given.
				headers.put(e.getKey(), e.getValue());
			}
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** The first value of the field, or null when it is absent. */
	public String get(String name) {
		List<String> values = headers.get(name);
		// An empty list counts as absent.
		return values == null || values.isEmpty() ? null : values.get(0);
	}
}
