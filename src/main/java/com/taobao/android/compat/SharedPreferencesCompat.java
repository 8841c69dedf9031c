/*
 * Declares an empty compat interface with a nested editor interface that extends
 * SharedPreferences.Editor and adds no methods.
 */
package com.taobao.android.compat;

import android.content.SharedPreferences;

import javax.annotation.NonNullByDefault;

/**
 * 用于支持一些新的{@link android.content.SharedPreferences}接口.
 */
@NonNullByDefault
public interface SharedPreferencesCompat {
	public interface EditorCompat extends SharedPreferences.Editor {
	}
}
