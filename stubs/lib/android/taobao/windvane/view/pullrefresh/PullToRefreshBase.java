// Stand-in for the WindVane SDK's pull-to-refresh base view: a header over a scrollable view; a
// drag down from the top of that view shows the header and, let go past a threshold, refreshes.
package android.taobao.windvane.view.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** no pulling */
		DISABLED,
		/** pull down from the top */
		PULL_FROM_START
	}

	public enum AnimationStyle {
		/** the header's arrow flips when the pull passes the threshold */
		FLIP
	}

	private final Mode mode;
	private final AnimationStyle style;
	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;
	private float downY;
	private boolean pulling = false;

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		super(context);
		this.mode = mode;
		this.style = style;
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	protected abstract T createRefreshableView(Context context);

	/** Whether the view is at its top, so that a drag down pulls instead of scrolling. */
	protected abstract boolean isReadyForPull();

	protected abstract void onRefresh();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && ev.getY() - downY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		float distance = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setText(distance > threshold ? arrow(true) + " 松开刷新" : arrow(false) + " 下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			header.setVisibility(GONE);
			pulling = false;
			if (distance > threshold) {
				onRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(GONE);
			pulling = false;
			break;
		default:
			break;
		}
		return true;
	}

	private String arrow(boolean passed) {
		return style == AnimationStyle.FLIP && passed ? "↑" : "↓";
	}
}
