/*
 * Deprecated alias extending the compat FragmentActivityCompat, with no additions.
 */
package com.taobao.android.ski.gear;

import javax.annotation.NonNullByDefault;

@Deprecated
@NonNullByDefault
public class FragmentActivityCompat extends com.taobao.android.compat.FragmentActivityCompat {
}
