package unnamed;

import java.util.Locale;

/**
 * Reads Set-Cookie texts for injection into the web view's cookie store.
 */
public class CookieUtils {

	/** Parses "name=value; Domain=..; Path=..; Expires=..; Secure; HttpOnly". */
	public static Cookie parseCookie(String text) {
		Cookie cookie = new Cookie();
		// The first part is always name=value, and "a" alone gives name "a" with an empty value.
		String[] parts = text.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq).trim();
			String val = eq < 0 ? null : part.substring(eq + 1).trim();
			if (i == 0) {
				cookie.name = key;
				cookie.value = val == null ? "" : val;
				continue;
			}
			// Attribute names match in any case. Others, such as Max-Age, are ignored.
			String attr = key.toLowerCase(Locale.US);
			if ("domain".equals(attr)) {
				cookie.domain = val;
			} else if ("path".equals(attr)) {
				cookie.path = val;
			} else if ("expires".equals(attr)) {
				cookie.expires = val;
			} else if ("secure".equals(attr)) {
				cookie.secure = true;
			} else if ("httponly".equals(attr)) {
				cookie.httpOnly = true;
			}
		}
		return cookie;
	}

	/** The URL the cookie belongs to: its domain (without a leading dot) and path. */
	public static String getUrl(Cookie cookie) {
		String host = cookie.domain == null ? "" : cookie.domain;
		if (host.startsWith(".")) {
			host = host.substring(1);
		}
		String path = cookie.path == null ? "/" : cookie.path;
		return (cookie.secure ? "https://" : "http://") + host + path;
	}

	/**
	 * Makes the cookie apply to the whole site: a missing path becomes "/", and a host-name domain
	 * gets a leading dot so its sub-domains share the cookie.
	 */
	public static void adjustCookie(Cookie cookie) {
		if (cookie.path == null || cookie.path.length() == 0) {
			cookie.path = "/";
		}
		String domain = cookie.domain;
		if (domain != null && domain.length() > 0 && !domain.startsWith(".") && !domain.matches("[0-9.:]+")) {
			cookie.domain = "." + domain;
		}
	}
}
