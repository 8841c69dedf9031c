package com.taobao.tao;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.tao.util.Constants;

/**
 * Root of the app's screens. Key presses go through onPanelKeyDown first, and the resumed screen
 * is recorded in Constants, so that app-wide helpers (sign-in dialog, toasts) know where to show.
 */
public class BaseActivity extends ActionBarActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the subclass consumes in onPanelKeyDown does not reach the default handling.
		if (onPanelKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hook for subclasses: return true to consume the key-down. The default consumes nothing.
	 */
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The container that holds the content view, where overlays such as the loading view are
	 * added on top of the screen.
	 */
	public View getTopView() {
		return findViewById(android.R.id.content);
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recorded after super.onResume, so getCurrentActivity returns this screen only once it is
		// actually in front.
		Constants.onAllActivityResume(this);
	}

	@Override
	protected void onDestroy() {
		// Done before super.onDestroy. Constants forgets this screen only if it is still the
		// current one, so destroying an older screen keeps the newer one.
		Constants.onAllActivityDestroy(this, 0);
		super.onDestroy();
	}
}
