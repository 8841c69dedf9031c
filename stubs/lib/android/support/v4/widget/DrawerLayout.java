// Stand-in for the support library's DrawerLayout (newer than the support-v4 r7 on the classpath):
// a FrameLayout whose children with a LEFT/RIGHT/START/END layout_gravity are drawers. A drawer
// opens and closes at once (no dragging or animation): a closed drawer is INVISIBLE, so it neither
// shows nor takes focus; an open one is VISIBLE, with the shadow drawn along its inner edge.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Back is left to the activity here, while the library's DrawerLayout itself closes an open drawer
 * on a Back key.
 */
public class DrawerLayout extends FrameLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	public interface DrawerListener {
		/** slideOffset goes from 0 (closed) to 1 (open). */
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		/** One of STATE_IDLE, STATE_DRAGGING, STATE_SETTLING. */
		void onDrawerStateChanged(int newState);
	}

	private DrawerListener mListener;
	private Drawable mShadowLeft;
	private Drawable mShadowRight;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	/** Sets the shadow drawn along the inner edge of the open drawer at the given gravity. */
	public void setDrawerShadow(Drawable shadow, int gravity) {
		int side = absoluteSide(gravity);
		if (side == Gravity.LEFT) {
			mShadowLeft = shadow;
		} else if (side == Gravity.RIGHT) {
			mShadowRight = shadow;
		}
		invalidate();
	}

	public void openDrawer(int gravity) {
		openDrawer(findDrawer(gravity));
	}

	public void openDrawer(View drawerView) {
		View drawer = checkDrawer(drawerView);
		if (drawer.getVisibility() == VISIBLE) {
			return;
		}
		dispatchStateChanged(STATE_SETTLING);
		drawer.setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, 1f);
			mListener.onDrawerOpened(drawer);
		}
		dispatchStateChanged(STATE_IDLE);
	}

	public void closeDrawer(int gravity) {
		closeDrawer(findDrawer(gravity));
	}

	public void closeDrawer(View drawerView) {
		View drawer = checkDrawer(drawerView);
		if (drawer.getVisibility() != VISIBLE) {
			return;
		}
		dispatchStateChanged(STATE_SETTLING);
		drawer.setVisibility(INVISIBLE);
		if (mListener != null) {
			mListener.onDrawerSlide(drawer, 0f);
			mListener.onDrawerClosed(drawer);
		}
		dispatchStateChanged(STATE_IDLE);
	}

	/** False when there is no drawer at that gravity. */
	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawerOrNull(gravity);
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	/** The view may be the drawer or a view inside it; false when it is in no drawer. */
	public boolean isDrawerOpen(View drawerView) {
		// The library throws IllegalArgumentException when the view is not a drawer. This stub
		// returns false instead, and it also accepts a view inside a drawer.
		View child = directChild(drawerView);
		return child != null && isDrawer(child) && child.getVisibility() == VISIBLE;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Drawers start closed.
		if (isDrawer(child)) {
			child.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child.getVisibility() == VISIBLE && isDrawer(child)) {
			int side = drawerSide(child);
			Drawable shadow = side == Gravity.LEFT ? mShadowLeft : mShadowRight;
			if (shadow != null) {
				int width = Math.max(shadow.getIntrinsicWidth(), 0);
				if (side == Gravity.LEFT) {
					shadow.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom());
				} else {
					shadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
				}
				shadow.draw(canvas);
			}
		}
		return result;
	}

	private void dispatchStateChanged(int state) {
		if (mListener != null) {
			mListener.onDrawerStateChanged(state);
		}
	}

	private View findDrawerOrNull(int gravity) {
		int side = absoluteSide(gravity);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawer(child) && drawerSide(child) == side) {
				return child;
			}
		}
		return null;
	}

	private View findDrawer(int gravity) {
		View drawer = findDrawerOrNull(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity 0x" + Integer.toHexString(gravity));
		}
		return drawer;
	}

	private View checkDrawer(View view) {
		View child = directChild(view);
		if (child == null || !isDrawer(child)) {
			throw new IllegalArgumentException("View " + view + " is not a drawer of this layout");
		}
		return child;
	}

	/** The child of this layout that holds the view, or null. */
	private View directChild(View view) {
		while (view != null) {
			ViewParent parent = view.getParent();
			if (parent == this) {
				return view;
			}
			view = parent instanceof View ? (View) parent : null;
		}
		return null;
	}

	private boolean isDrawer(View child) {
		int side = drawerSide(child);
		return side == Gravity.LEFT || side == Gravity.RIGHT;
	}

	/** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for the content. */
	private int drawerSide(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (!(params instanceof FrameLayout.LayoutParams)) {
			return 0;
		}
		int gravity = ((FrameLayout.LayoutParams) params).gravity;
		return gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? 0 : absoluteSide(gravity);
	}

	private int absoluteSide(int gravity) {
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
	}
}
