// Stand-in for the Taobao image pool's ImageHandler: one URL's image in the pool. Handlers that
// ImagePool.getImageHandler/getImageHandlerInMemory hand out are counted until
// ImagePool.releaseImageHandler gives them back; only uncounted ones leave the memory cache.
package com.taobao.tao.imagepool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.taobao.tao.imagepool.utility.BitmapHelper;
import com.taobao.tao.imagepool.utility.TBDrawable;

public class ImageHandler {
	private final String mUrl;
	private final int mCachePolicy;
	private final BitmapCreator mCreator;
	private final Resources mResources;
	private volatile Bitmap mBitmap;
	private String mViewTag;
	/** Guarded by the pool. */
	int mRefCount;

	ImageHandler(String url, int cachePolicy, BitmapCreator creator, Resources resources) {
		mUrl = url;
		mCachePolicy = cachePolicy;
		mCreator = creator;
		mResources = resources;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getCachePolicy() {
		return mCachePolicy;
	}

	/** Names who asked for the image (a group name); for logs. */
	public void setViewTag(String tag) {
		mViewTag = tag;
	}

	/** A new drawable of the image, or null while it is not loaded. */
	public Drawable getDrawable() {
		Bitmap bitmap = mBitmap;
		if (bitmap == null) {
			return null;
		}
		return new TBDrawable(mResources, bitmap, this);
	}

	/** A new drawable of the image as the convertor turns it, or null while it is not loaded. */
	public Drawable getDrawable(BitmapConvertor convertor) {
		Bitmap bitmap = mBitmap;
		if (bitmap == null) {
			return null;
		}
		return new TBDrawable(mResources, convertor.convert(bitmap), this);
	}

	Bitmap getBitmap() {
		return mBitmap;
	}

	/** Decodes the bytes with the handler's creator, else the platform decoder; true when it worked. */
	boolean decode(byte[] data) {
		Bitmap bitmap = mCreator != null ? mCreator.createBitmap(data) : BitmapHelper.Bytes2Bimap(data);
		mBitmap = bitmap;
		return bitmap != null;
	}

	int size() {
		Bitmap bitmap = mBitmap;
		return bitmap == null ? 0 : bitmap.getByteCount();
	}

	void recycle() {
		Bitmap bitmap = mBitmap;
		mBitmap = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
