/*
 * Deprecated alias of PanguApplication that re-exposes its cross-activity lifecycle callback
 * interface under this package and adds nothing.
 */
package com.taobao.android.ski.gear;

import com.taobao.android.lifecycle.PanguApplication;

import javax.annotation.NonNullByDefault;

@Deprecated
@NonNullByDefault
public class SkiApplication extends PanguApplication {
	@Deprecated
	public static interface CrossActivityLifecycleCallback extends PanguApplication.CrossActivityLifecycleCallback {
	}
}
