// Stand-in for the WindVane SDK's WVUrlUtil: classifies a URL by the extension of its path
// (scripts and styles, images, pages), gives its mime type, and appends a query parameter.
package android.taobao.windvane.util;

import java.util.Locale;

public class WVUrlUtil {

	public static boolean isRes(String url) {
		String ext = extension(url);
		return "js".equals(ext) || "css".equals(ext);
	}

	public static boolean isImg(String url) {
		String mime = getMimeType(url);
		return mime != null && mime.startsWith("image/");
	}

	public static boolean isHtml(String url) {
		return "text/html".equals(getMimeType(url));
	}

	/** An http or https URL. */
	public static boolean isCommonUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/** The mime type the path's extension names, or null when it names none known. */
	public static String getMimeType(String url) {
		String ext = extension(url);
		if (ext == null) {
			return null;
		}
		switch (ext) {
		case "js":
			return "application/x-javascript";
		case "css":
			return "text/css";
		case "html":
		case "htm":
		case "shtml":
			return "text/html";
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "webp":
			return "image/webp";
		case "bmp":
			return "image/bmp";
		case "ico":
			return "image/x-icon";
		default:
			return null;
		}
	}

	/** The URL with key=value appended to its query (before any fragment); the value is taken as is. */
	public static String addParam(String url, String key, String value) {
		if (url == null || key == null) {
			return url;
		}
		int hash = url.indexOf('#');
		String base = hash < 0 ? url : url.substring(0, hash);
		String fragment = hash < 0 ? "" : url.substring(hash);
		String sep = base.indexOf('?') < 0 ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&");
		return base + sep + key + "=" + (value == null ? "" : value) + fragment;
	}

	/** The lower-case extension of the URL's path, without query or fragment; null if none. */
	private static String extension(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			// the host is no path: "http://a.example" has no extension
			int pathStart = path.indexOf('/', scheme + 3);
			path = pathStart < 0 ? "" : path.substring(pathStart);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < slash) {
			return null;
		}
		return path.substring(dot + 1).toLowerCase(Locale.US);
	}
}
