package unnamed;

/**
 * One cookie as a Set-Cookie header gives it; toString() writes it back in that form.
 */
public class Cookie {
	public String name;
	public String value;
	public String domain;
	public String path;
	public String expires;
	public boolean secure;
	public boolean httpOnly;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null value is written as empty, e.g. "sid=".
		sb.append(name).append('=').append(value == null ? "" : value);
		if (domain != null) {
			sb.append("; Domain=").append(domain);
		}
		if (path != null) {
			sb.append("; Path=").append(path);
		}
		if (expires != null) {
			sb.append("; Expires=").append(expires);
		}
		// Secure and HttpOnly are flags written without a value.
		if (secure) {
			sb.append("; Secure");
		}
		if (httpOnly) {
			sb.append("; HttpOnly");
		}
		return sb.toString();
	}
}
