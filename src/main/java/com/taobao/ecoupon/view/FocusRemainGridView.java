package com.taobao.ecoupon.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that comes back to the cell last selected in it when it gets the focus again, rather than
 * to the cell nearest to where the focus came from.
 */
public class FocusRemainGridView extends GridView {
	/**
	 * Starts at 0, so the first focus selects the first cell when the adapter has any.
	 */
	private int mLastSelectedPosition = 0;

	public FocusRemainGridView(Context context) {
		super(context);
	}

	public FocusRemainGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusRemainGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A negative position (no selection, as reported while the focus arrives) keeps the one known.
	 */
	public void setLastSelectedPosition(int position) {
		if (position >= 0) {
			mLastSelectedPosition = position;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// super runs first, so setSelection below overrides the cell picked from the focus
		// direction.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// A position the adapter no longer has, for example after the data shrank, is skipped and
		// the grid's own choice stays.
		if (gainFocus && getAdapter() != null && mLastSelectedPosition >= 0
				&& mLastSelectedPosition < getAdapter().getCount()) {
			setSelection(mLastSelectedPosition);
		}
	}
}
