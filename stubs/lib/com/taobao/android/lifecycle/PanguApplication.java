// Stand-in for the lifecycle library's PanguApplication: an Application that turns the per-activity
// callbacks into four app-wide events (first activity created, app to the foreground, app to the
// background, last activity gone).
package com.taobao.android.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanguApplication extends Application {

	/** App-wide events, each delivered with the activity that caused it. */
	public interface CrossActivityLifecycleCallback {
		/** The first activity of the app was created. */
		void onCreated(Activity activity);

		/** The app came to the foreground: its first started activity. */
		void onStarted(Activity activity);

		/** The app went to the background: its last started activity stopped. */
		void onStopped(Activity activity);

		/** The last activity of the app was destroyed. */
		void onDestroyed(Activity activity);
	}

	private final List<CrossActivityLifecycleCallback> mCallbacks = new CopyOnWriteArrayList<CrossActivityLifecycleCallback>();

	private int mCreatedCount;
	private int mStartedCount;
	// Set while an activity is recreated for a configuration change, so that the drop to zero and
	// the rise back to one are not reported as the app leaving and coming back.
	private boolean mRecreating;
	private boolean mRestarting;

	public PanguApplication() {
		registerActivityLifecycleCallbacks(new Counter());
	}

	public void registerCrossActivityLifecycleCallback(CrossActivityLifecycleCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	private class Counter implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (mCreatedCount++ == 0) {
				if (mRecreating) {
					mRecreating = false;
				} else {
					for (CrossActivityLifecycleCallback callback : mCallbacks) {
						callback.onCreated(activity);
					}
				}
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (mStartedCount++ == 0) {
				if (mRestarting) {
					mRestarting = false;
				} else {
					for (CrossActivityLifecycleCallback callback : mCallbacks) {
						callback.onStarted(activity);
					}
				}
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (mStartedCount > 0 && --mStartedCount == 0) {
				if (activity.isChangingConfigurations()) {
					mRestarting = true;
				} else {
					for (CrossActivityLifecycleCallback callback : mCallbacks) {
						callback.onStopped(activity);
					}
				}
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (mCreatedCount > 0 && --mCreatedCount == 0) {
				if (activity.isChangingConfigurations()) {
					mRecreating = true;
				} else {
					for (CrossActivityLifecycleCallback callback : mCallbacks) {
						callback.onDestroyed(activity);
					}
				}
			}
		}
	}
}
