// Stand-in for the Taobao image pool's TBDrawable: a BitmapDrawable of a pooled bitmap that knows
// the handler to give back to the pool (ImagePool.releaseImageHandler) when it is no longer shown.
package com.taobao.tao.imagepool.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.tao.imagepool.ImageHandler;

public class TBDrawable extends BitmapDrawable {
	private ImageHandler mHandler;

	public TBDrawable(Resources res, Bitmap bitmap, ImageHandler handler) {
		super(res, bitmap);
		mHandler = handler;
	}

	public ImageHandler getImageHandler() {
		return mHandler;
	}

	/** ImagePool.ForceBitmapRecycleAll may recycle the bitmap; a recycled one draws nothing. */
	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			super.draw(canvas);
		}
	}
}
