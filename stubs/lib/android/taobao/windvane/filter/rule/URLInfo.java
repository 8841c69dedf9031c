// Stand-in for the WindVane SDK's URLInfo: one URL filter rule, a regular expression that a whole
// URL must match and the token its listener gets when it does.
package android.taobao.windvane.filter.rule;

import java.util.regex.Pattern;

public class URLInfo {
	private final Pattern pattern;
	private final int token;
	private String url;

	public URLInfo(String regex, int token) {
		this.pattern = Pattern.compile(regex);
		this.token = token;
	}

	public boolean matches(String url) {
		return pattern.matcher(url).matches();
	}

	public int getToken() {
		return token;
	}

	public String getRegex() {
		return pattern.pattern();
	}

	/** The URL this rule last stopped. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
