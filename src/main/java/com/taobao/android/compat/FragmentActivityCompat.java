package com.taobao.android.compat;

import android.support.v4.app.FragmentActivity;

import javax.annotation.NonNullByDefault;

/**
 * FragmentActivity base for screens built on the support library.
 */
@NonNullByDefault
public class FragmentActivityCompat extends FragmentActivity {
}
