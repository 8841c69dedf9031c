// Stand-in for the Taobao image pool's BitmapConvertor: turns a cached bitmap into the one a
// drawable shows (ImageHandler.getDrawable(BitmapConvertor)).
package com.taobao.tao.imagepool;

import android.graphics.Bitmap;

public interface BitmapConvertor {
	/** Returns the bitmap to show; the source stays in the cache and must not be changed. */
	public Bitmap convert(Bitmap source);
}
