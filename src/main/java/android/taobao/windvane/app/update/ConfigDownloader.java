/*
 * Runnable that fetches one URL synchronously on the thread that runs it. It hands the body,
 * response headers and the caller's token to a WebListener once.
 */
package android.taobao.windvane.app.update;

import android.taobao.windvane.connect.ConnProperty;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.WebListener;
import android.taobao.windvane.util.TaoLog;

import java.util.Map;

/**
 * 下载指定 URL 的数据，并通过 WebListener 回调结果。
 */
public class ConfigDownloader implements Runnable {
	private static final String TAG = "ConfigDownloader";
	private String url;
	private WebListener listener;
	private int token;

	public ConfigDownloader(String url, WebListener listener, int token) {
		this.listener = listener;
		this.token = token;
		this.url = url;
	}

	public void run() {
		if (TaoLog.getLogStatus()) {
			TaoLog.d(TAG, "url=" + url + ";token" + token);
		}

		byte[] data = null;

		// 通过提交的参数创建下载文件的链接
		ConnProperty connProps = new ConnProperty();
		connProps.setReturnHead(false);
		HttpConnector connector = new HttpConnector();
		// 下载
		ConnResult result = connector.syncConnect(url, connProps);
		// Headers are passed even when the request fails.
		Map<String, String> headers = result.getResHeaders();
		if (result.isSuccess()) {
			// data stays null unless the request succeeded, so a failure reaches the listener as
			// null data.
			data = result.getByteData();
		}
		// 返回 结果
		synchronized (this) {
			if (listener != null) {
				listener.callback(data, headers, token);
			}
		}
		// Clearing the listener means a second run of this object skips the callback.
		listener = null;
	}
}
