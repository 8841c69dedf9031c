// Stand-in for the Taobao image pool's BitmapHelper: format checks by signature and decoding with
// the platform's BitmapFactory.
package com.taobao.tao.imagepool.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {

	/** JPEG data starts with FF D8. */
	public static boolean isJpeg(byte[] data) {
		return data != null && data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
	}

	/** PNG data starts with 89 'P' 'N' 'G'. */
	public static boolean isPng(byte[] data) {
		return data != null && data.length >= 4 && (data[0] & 0xFF) == 0x89 && data[1] == 'P'
				&& data[2] == 'N' && data[3] == 'G';
	}

	/** Decodes the bytes; null when they are empty or not an image. */
	public static Bitmap Bytes2Bimap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
