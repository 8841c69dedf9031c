/*
 * Extends GridView for remote-control browsing. While the grid has focus, every cell except the
 * selected one is drawn at a reduced alpha, and the selected cell is drawn last so it overlaps its
 * neighbours. Down-key presses are reported, with the current selection, to an IRequestHandler
 * before normal handling, which lets the owner load more rows ahead of the user.
 */
package com.taobao.ecoupon.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.GridView;

public class TVGridView extends GridView {
	private float mUnselectedAlpha = 1f;
	IRequestHandler mObserver;
	
	public static interface IRequestHandler {
		void next(int currentSelection);
	}
	
	public TVGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both flags are needed, or getChildDrawingOrder and getChildStaticTransformation below
		// would never be called.
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
	}

	public TVGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
	}

	public TVGridView(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
	}
	
	public void setHanlder(IRequestHandler handler) {
		this.mObserver = handler;
	}
	
	public void setUnselectedAlpha(float unselectedAlpha) {
		mUnselectedAlpha = unselectedAlpha;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {
		t.clear();
		// Alpha is 1 only for the selected child while the grid has focus; otherwise every child
		// uses mUnselectedAlpha, which defaults to 1.
		t.setAlpha(hasFocus() && child == getSelectedView() ? 1f : mUnselectedAlpha);
		// Returning true makes the framework apply the transformation to every child on each draw.
		return true;
	}
	
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Index of the selected item among the visible children; it is negative when nothing is
		// selected or the selection lies above the first visible row, and then the order is left
		// unchanged.
		int position = getSelectedItemPosition() - getFirstVisiblePosition();
		if (position >= 0) {
			// Swaps the selected child with the last one. With 5 children and the selection at
			// index 1, the draw order is 0, 4, 2, 3, 1, so the selected child is drawn on top. A
			// selection past the last child is clamped so the order stays unchanged.
			if (i == childCount - 1) {
				if (position > i) {
					position = i;
				}
				return position;
			}
			if (i == position) {
				return childCount - 1;
			}
		}
		
		return i;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && mObserver != null) {
			// The handler is called before super moves the selection, so it gets the position the
			// press started from.
			mObserver.next(getSelectedItemPosition());
		}
		return super.dispatchKeyEvent(event);
	}
}
