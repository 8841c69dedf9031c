// Stand-in for the WindVane SDK's AbstractNaviBar: a navigation bar under a web view that the
// container switches between its normal state and its page-loading state.
package android.taobao.windvane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstractNaviBar extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOADING = 1;

	public AbstractNaviBar(Context context) {
		super(context);
	}

	public AbstractNaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** STATE_NORMAL or STATE_LOADING. */
	public abstract void switchState(int state);
}
