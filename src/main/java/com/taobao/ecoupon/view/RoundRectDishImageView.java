package com.taobao.ecoupon.view;

import android.content.Context;
import android.util.AttributeSet;

import com.taobao.ecoupon.view.index.RoundCornerImageView;

/**
 * The dish picture of the menu grid: an image with rounded corners (setRadius).
 */
public class RoundRectDishImageView extends RoundCornerImageView {

	/**
	 * Adds nothing to RoundCornerImageView. Corners stay square until setRadius is called.
	 */
	public RoundRectDishImageView(Context context) {
		super(context);
	}

	public RoundRectDishImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
