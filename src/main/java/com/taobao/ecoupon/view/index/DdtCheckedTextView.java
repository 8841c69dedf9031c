/*
 * Adds a custom drawable state, taken from the customFocus attribute, to a CheckedTextView, so
 * state-list drawables can style it as focused apart from real focus. The flag is read from XML at
 * construction and can later be toggled with setCustomFocus, which rebuilds the drawable state
 * only when the value actually changes.
 */
package com.taobao.ecoupon.view.index;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.yunos.dd.R;

public class DdtCheckedTextView extends CheckedTextView {
	private static final int[] STATE_CUSTOM_FOCUS = { R.attr.customFocus };
	private boolean customFocus;
	
	public DdtCheckedTextView(Context context) {
		this(context, null);
	}
	
	public DdtCheckedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkedTextViewStyle);
	}
	
	public DdtCheckedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.labelAttr, defStyle, 0);
		// Index 0 is the first attribute of the labelAttr styleable, and it defaults to false when
		// not set.
		this.customFocus = a.getBoolean(0, false);
		a.recycle();
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that mergeDrawableStates has room for the custom state
		// without overflowing the array.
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
