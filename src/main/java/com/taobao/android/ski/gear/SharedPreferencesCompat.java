/*
 * Deprecated alias extending the compat SharedPreferencesCompat, with no additions.
 */
package com.taobao.android.ski.gear;

import javax.annotation.NonNullByDefault;

@Deprecated
@NonNullByDefault
public interface SharedPreferencesCompat extends com.taobao.android.compat.SharedPreferencesCompat {
}
