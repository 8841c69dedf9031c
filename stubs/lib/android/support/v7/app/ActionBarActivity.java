// Stand-in for appcompat-v7's ActionBarActivity: a support-v4 FragmentActivity whose
// getSupportActionBar() wraps the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
	private ActionBar mSupportActionBar;

	/** The activity's action bar, or null when its window has none (e.g. a NoActionBar theme). */
	public ActionBar getSupportActionBar() {
		android.app.ActionBar platform = getActionBar();
		if (platform == null) {
			return null;
		}
		if (mSupportActionBar == null || !mSupportActionBar.wraps(platform)) {
			mSupportActionBar = new ActionBar(platform);
		}
		return mSupportActionBar;
	}
}
