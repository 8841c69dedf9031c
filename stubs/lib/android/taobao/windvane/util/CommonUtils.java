// Stand-in for the WindVane SDK's CommonUtils: HTTP header helpers (Cache-Control max-age,
// Content-Type mime and charset, HTTP dates), mime kinds and dotted version comparison.
package android.taobao.windvane.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {

	/** max-age of a Cache-Control value in milliseconds; 0 when absent, or when no-cache/no-store. */
	public static long parseMaxAge(String cacheControl) {
		if (cacheControl == null) {
			return 0;
		}
		long maxAge = 0;
		for (String part : cacheControl.toLowerCase(Locale.US).split(",")) {
			String directive = part.trim();
			if (directive.equals("no-cache") || directive.equals("no-store")) {
				return 0;
			}
			if (directive.startsWith("max-age=")) {
				try {
					maxAge = Long.parseLong(directive.substring("max-age=".length()).trim()) * 1000;
				} catch (NumberFormatException e) {
					maxAge = 0;
				}
			}
		}
		return maxAge;
	}

	/** The mime type of a Content-Type value, e.g. "text/html" of "text/html; charset=gbk". */
	public static String parseMimeType(String contentType) {
		if (contentType == null) {
			return null;
		}
		int semi = contentType.indexOf(';');
		return (semi < 0 ? contentType : contentType.substring(0, semi)).trim().toLowerCase(Locale.US);
	}

	/** The charset parameter of a Content-Type value, or null. */
	public static String parseCharset(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			String param = part.trim();
			if (param.toLowerCase(Locale.US).startsWith("charset=")) {
				return param.substring("charset=".length()).replace("\"", "").trim();
			}
		}
		return null;
	}

	/** An HTTP date (RFC 1123) in milliseconds; 0 when absent or unreadable. */
	public static long parseDate(String date) {
		if (date == null) {
			return 0;
		}
		try {
			return httpDateFormat().parse(date.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Milliseconds as an HTTP date (RFC 1123, GMT). */
	public static String formatDate(long time) {
		return httpDateFormat().format(new Date(time));
	}

	public static boolean isImage(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("image/");
	}

	public static boolean isHtml(String mimeType) {
		return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("text/html");
	}

	/**
	 * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0
	 * and a null version is the lowest. Negative, zero or positive like Comparator.
	 */
	public static int compareVer(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long va = i < pa.length ? number(pa[i]) : 0;
			long vb = i < pb.length ? number(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, Math.min(end, 18)));
	}

	private static SimpleDateFormat httpDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
