/*
 * Deprecated alias of the compat ApplicationCompat that re-exposes its lifecycle-callbacks
 * interface under this package and adds nothing.
 */
package com.taobao.android.ski.gear;

import javax.annotation.NonNullByDefault;

@Deprecated
@NonNullByDefault
public class ApplicationCompat extends com.taobao.android.compat.ApplicationCompat {
	@Deprecated
	public static interface ActivityLifecycleCallbacksCompat extends com.taobao.android.compat.ApplicationCompat.ActivityLifecycleCallbacksCompat {
	}
}
