package com.taobao.android.compat;

import android.app.Application;

import javax.annotation.NonNullByDefault;

/**
 * Application base whose activity lifecycle callbacks use the compat interface.
 */
@NonNullByDefault
public class ApplicationCompat extends Application {

	/** The platform's activity lifecycle callbacks, under the compat name. */
	public static interface ActivityLifecycleCallbacksCompat extends Application.ActivityLifecycleCallbacks {
	}
}
