package com.taobao.ecoupon.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose picture is clipped to a rectangle with rounded corners of the given radius.
 */
public class RoundCornerImageView extends ImageView {
	private int mRadius = 0;
	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Corner radius in pixels; 0 draws square corners.
	 */
	public void setRadius(int radius) {
		// Redraws only when the radius actually changes.
		if (mRadius != radius) {
			mRadius = radius;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of 0 or less draws without clipping and skips the path work.
		if (mRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// Bounds follow the current size on each draw. The path and rect are reused so no
		// allocation happens per frame.
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
		// Restoring to the saved count keeps the clip from reaching later drawing on this canvas.
		int saved = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
