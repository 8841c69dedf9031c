package com.taobao.ecoupon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The menu's category list. While it has the focus the caller clears the rows' own "current
 * category" background (setClearSectionBg(true)) and the list's selector marks the row; otherwise
 * the selector is hidden and the checked row alone shows the current category.
 */
public class SelectionDstOutListView extends ListView {
	private Drawable mSelector;
	private final Drawable mNoSelector = new ColorDrawable(Color.TRANSPARENT);

	public SelectionDstOutListView(Context context) {
		super(context);
		// The selector from attributes or theme is kept before setClearSectionBg can replace it.
		// Every constructor must do this.
		mSelector = getSelector();
	}

	public SelectionDstOutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelector = getSelector();
	}

	public SelectionDstOutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSelector = getSelector();
	}

	public void setClearSectionBg(boolean clear) {
		Drawable wanted = clear ? mSelector : mNoSelector;
		// Only a real change calls setSelector, so repeated calls with the same value do nothing.
		if (getSelector() != wanted) {
			setSelector(wanted);
		}
	}
}
