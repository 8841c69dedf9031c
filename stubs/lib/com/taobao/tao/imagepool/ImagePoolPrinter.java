// Stand-in for the Taobao image pool's debug printer: writes the records it is given to the log.
package com.taobao.tao.imagepool;

import android.taobao.util.TaoLog;

public class ImagePoolPrinter {
	private static final String TAG = "TaoSdk.ImgPool";

	/** Logs one record: its entries joined by ",". */
	public void printExt(String[] record) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < record.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(record[i]);
		}
		TaoLog.Logi(TAG, sb.toString());
	}
}
