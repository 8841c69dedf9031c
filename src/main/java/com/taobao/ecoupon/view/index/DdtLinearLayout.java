/*
 * Gives a LinearLayout the same customFocus drawable state as DdtCheckedTextView, so a container
 * can look focused when something else holds focus. ShopView sets it from the shop grid's focus
 * changes. The flag comes from XML or setCustomFocus, and a change triggers a drawable state
 * refresh.
 */
package com.taobao.ecoupon.view.index;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yunos.dd.R;

public class DdtLinearLayout extends LinearLayout {
	private static final int[] STATE_CUSTOM_FOCUS = { R.attr.customFocus };
	private boolean customFocus;
	
	public DdtLinearLayout(Context context) {
		this(context, null);
	}
	
	public DdtLinearLayout(Context context, AttributeSet attrs) {
		// Passes a default style of 0, unlike the checked text view, so no theme default style
		// applies.
		this(context, attrs, 0);
	}
	
	public DdtLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.labelAttr, defStyle, 0);
		this.customFocus = a.getBoolean(0, false);
		a.recycle();
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks the parent for one more slot than requested, because mergeDrawableStates writes
		// into the existing array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (customFocus) {
			mergeDrawableStates(drawableState, STATE_CUSTOM_FOCUS);
		}
		return drawableState;
	}
	
	public void setCustomFocus(boolean customFocus) {
		if (this.customFocus != customFocus) {
			this.customFocus = customFocus;
			refreshDrawableState();
		}
	}
}
