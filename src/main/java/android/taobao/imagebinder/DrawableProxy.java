package android.taobao.imagebinder;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What an ImageBinder puts on a view in place of the image itself: it draws the binder's drawable
 * for its URL. flushImg2Cache() gives that drawable back to the binder and keeps only the URL; the
 * next draw takes the image from the binder again. recycle() gives it back for good.
 */
public class DrawableProxy extends Drawable {
	private Drawable mRealDrawable;
	private final String mUrl;
	private final ImageBinder mBinder;
	private View mBindedView;
	private boolean mRecycled = false;
	private final int mWidth;
	private final int mHeight;
	private int mAlpha = 255;
	private ColorFilter mColorFilter;

	private DrawableProxy(Drawable real, String url, ImageBinder binder) {
		mRealDrawable = real;
		mUrl = url;
		mBinder = binder;
		// The size comes from the first drawable, so layout stays the same while the image is
		// flushed.
		mWidth = real.getIntrinsicWidth();
		mHeight = real.getIntrinsicHeight();
	}

	public static DrawableProxy obtain(Drawable real, String url, ImageBinder binder) {
		return new DrawableProxy(real, url, binder);
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isRecycled() {
		return mRecycled;
	}

	public View getBindedView() {
		return mBindedView;
	}

	public void setBindedView(View view) {
		mBindedView = view;
	}

	/**
	 * The drawable shown, taken from the binder again after flushImg2Cache; null once recycled or
	 * when the binder no longer has the image.
	 */
	public Drawable getRealDrawable() {
		if (mRealDrawable == null && !mRecycled) {
			Drawable d = mBinder.getDrawable(mUrl);
			if (d != null) {
				// A drawable fetched again gets the bounds, alpha and filter set on the proxy
				// while it held none.
				d.setBounds(getBounds());
				d.setAlpha(mAlpha);
				d.setColorFilter(mColorFilter);
				mRealDrawable = d;
			}
		}
		return mRealDrawable;
	}

	/** Gives the drawable back to the binder and keeps only the URL, until the next draw. */
	public void flushImg2Cache() {
		if (mRealDrawable != null) {
			// mRecycled stays false, so the next draw may fetch the drawable again.
			mBinder.releaseDrawable(mRealDrawable);
			mRealDrawable = null;
		}
	}

	/** Gives the drawable back to the binder for good; the proxy draws nothing after this. */
	public void recycle() {
		// A second recycle does nothing, so the drawable is given back only once.
		if (mRecycled) {
			return;
		}
		mRecycled = true;
		if (mRealDrawable != null) {
			mBinder.releaseDrawable(mRealDrawable);
			mRealDrawable = null;
		}
		mBindedView = null;
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable d = getRealDrawable();
		if (d != null) {
			d.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// With no drawable held, getRealDrawable takes the proxy's bounds when it fetches one.
		if (mRealDrawable != null) {
			mRealDrawable.setBounds(bounds);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		if (mRealDrawable != null) {
			mRealDrawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mColorFilter = cf;
		if (mRealDrawable != null) {
			mRealDrawable.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT while nothing is held, since the proxy may draw nothing then.
		return mRealDrawable != null ? mRealDrawable.getOpacity() : PixelFormat.TRANSLUCENT;
	}
}
