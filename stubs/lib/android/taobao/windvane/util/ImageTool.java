// Stand-in for the WindVane SDK's ImageTool: saves a page's image (an http(s) URL or a base64 data:
// URL) into the DCIM folder in the background, then sends the handler 404 (saved) or 405 (failed).
package android.taobao.windvane.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.taobao.windvane.connect.ConnProperty;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.file.FileManager;
import android.taobao.windvane.thread.WVThreadPool;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;

public class ImageTool {
	public static final int SAVE_SUCCESS = 404;
	public static final int SAVE_FAIL = 405;

	public static void saveImageToDCIM(final Context context, final String url, final Handler handler) {
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				File file = save(url);
				if (file != null) {
					MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
				}
				if (handler != null) {
					handler.sendEmptyMessage(file != null ? SAVE_SUCCESS : SAVE_FAIL);
				}
			}
		});
	}

	private static File save(String url) {
		if (url == null) {
			return null;
		}
		byte[] data = null;
		String mime = null;
		if (url.startsWith("data:")) {
			int comma = url.indexOf(',');
			if (comma > 0 && url.substring(0, comma).endsWith(";base64")) {
				mime = url.substring("data:".length(), url.indexOf(';'));
				try {
					data = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					data = null;
				}
			}
		} else if (WVUrlUtil.isCommonUrl(url)) {
			ConnResult result = new HttpConnector().syncConnect(url, new ConnProperty());
			if (result.isSuccess()) {
				data = result.getByteData();
				mime = CommonUtils.parseMimeType(result.getResHeaders().get("content-type"));
			}
		}
		if (data == null || data.length == 0) {
			TaoLog.w("ImageTool", "no image at " + url);
			return null;
		}
		if (mime == null || !mime.startsWith("image/")) {
			mime = WVUrlUtil.getMimeType(url);
		}
		String ext = mime != null && mime.startsWith("image/") ? mime.substring("image/".length()) : "jpg";
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File file = new File(dir, DigestUtils.md5ToHex(url) + "." + ext.replace("jpeg", "jpg"));
		return FileManager.copyFile(new ByteArrayInputStream(data), file) ? file : null;
	}
}
