// Stand-in for the Taobao image pool's BitmapCreator: builds the bitmap of one URL from its
// downloaded bytes in place of the pool's own decoding.
package com.taobao.tao.imagepool;

import android.graphics.Bitmap;

public interface BitmapCreator {
	/** Returns the bitmap for the bytes, or null when they cannot be decoded. */
	public Bitmap createBitmap(byte[] data);
}
