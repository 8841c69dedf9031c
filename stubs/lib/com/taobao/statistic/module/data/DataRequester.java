// Stand-in for the analytics SDK's DataRequester: a plain form POST to the URL it is given.
package com.taobao.statistic.module.data;

import com.taobao.statistic.core.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Nothing in the app is configured with a URL for it, so it only runs when a caller gives one.
 */
public class DataRequester {

	private static final int TIMEOUT_MS = 15000;

	/**
	 * POSTs the body as application/x-www-form-urlencoded UTF-8 (values through String.valueOf).
	 * Returns the reply body of a 2xx answer when readResponse is true; null otherwise, and null on
	 * any failure. type is the SDK's request kind (3 = configuration) and goes in the log only.
	 */
	public static byte[] post(int type, String url, Map<String, Object> body, boolean readResponse) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			byte[] form = encode(body).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(form.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			LogUtil.log(3, "DataRequester", "type " + type + " POST " + url + " -> " + code);
			if (code < 200 || code >= 300 || !readResponse) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			LogUtil.log(5, "DataRequester", "type " + type + " POST " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, Object> body) throws IOException {
		StringBuilder s = new StringBuilder();
		if (body != null) {
			for (Map.Entry<String, Object> e : body.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				if (s.length() > 0) {
					s.append('&');
				}
				s.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				s.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return s.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
