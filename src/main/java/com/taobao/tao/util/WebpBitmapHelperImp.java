/*
 * Adapts WebPBitmapHelper to IBitmapHelper. Both methods delegate, and each null decode is
 * reported.
 */
package com.taobao.tao.util;

import android.graphics.Bitmap;
import android.taobao.util.TaoLog;

import com.taobao.statistic.TBS;
import com.taobao.tao.imagepool.utility.IBitmapHelper;

public class WebpBitmapHelperImp implements IBitmapHelper {

	@Override
	public Bitmap Bytes2Bimap(byte[] data, String path) {
		Bitmap res = WebPBitmapHelper.Bytes2Bimap(data);

		if (null == res) {
			try {
				// The exception is thrown and caught only to report it. Its message is the path
				// and byte count, e.g. "img.webp,2048".
				throw new DecodeException(String.valueOf(path) + "," + data.length);
			} catch (Exception e) {
				TaoLog.Loge("TaoSdk.ImgPool", "webp decode caught:" + e.getMessage());
                TBS.Adv.onCaughException(e);
			}
		}
		return res;
	}
	
	class DecodeException extends Exception {
		public DecodeException (String message) {
			super(message);
		}
	}

	@Override
	public boolean isSupport(byte[] data, String path) {
		return WebPBitmapHelper.isWebpFormat(data, path);
	}
}
