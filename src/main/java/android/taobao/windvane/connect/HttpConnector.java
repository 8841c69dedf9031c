/*
 * Performs one blocking HTTP GET and returns a ConnResult. syncConnect applies the ConnProperty
 * timeouts, redirect rule and headers, records the status, optionally copies the first value of
 * each response header under a lower-case name, and reads the body through readAll. A failure is
 * logged and kept as the error message; the status stays 0 unless it was already read.
 */
package android.taobao.windvane.connect;

import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Synchronous HTTP GET.
 */
public class HttpConnector {
	private static final String TAG = "HttpConnector";

	/**
	 * Fetches the url on the calling thread. Never null: a failed connection gives status 0.
	 */
	public ConnResult syncConnect(String url, ConnProperty property) {
		ConnResult result = new ConnResult();
		if (property == null) {
			property = new ConnProperty();
		}
		HttpURLConnection conn = null;
		try {
			// ClassCastException is caught below because a non-HTTP URL such as file: opens a
			// connection that is no HttpURLConnection.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(property.getConnectTimeout());
			conn.setReadTimeout(property.getReadTimeout());
			conn.setInstanceFollowRedirects(property.isRedirectAuto());
			conn.setUseCaches(false);
			Map<String, String> headers = property.getConnHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int code = conn.getResponseCode();
			result.setResCode(code);
			if (property.isReturnHead()) {
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					List<String> values = header.getValue();
					// The status line comes with a null key, and a header without values is
					// skipped, so neither reaches the map.
					if (header.getKey() != null && values != null && !values.isEmpty()) {
						result.getResHeaders().put(header.getKey().toLowerCase(Locale.US), values.get(0));
					}
				}
			}
			// From 400 up the body is read from the error stream, since getInputStream throws for
			// such codes; a null error stream leaves byteData null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				try {
					result.setByteData(readAll(in));
				} finally {
					in.close();
				}
			}
		} catch (IOException | IllegalArgumentException | ClassCastException e) {
			TaoLog.w(TAG, "syncConnect failed, url=" + url + ": " + e);
			result.setErrorMsg(String.valueOf(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
