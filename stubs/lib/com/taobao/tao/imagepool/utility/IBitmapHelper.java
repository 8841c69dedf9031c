// Stand-in for the Taobao image pool's IBitmapHelper: a decoder for an image format the platform
// may not decode itself.
package com.taobao.tao.imagepool.utility;

import android.graphics.Bitmap;

public interface IBitmapHelper {
	public Bitmap Bytes2Bimap(byte[] data, String path);

	/** True when this helper decodes the data fetched from path. */
	public boolean isSupport(byte[] data, String path);
}
