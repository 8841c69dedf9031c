// Stand-in for the analytics SDK's Preferences store: a SharedPreferences file, written on commit.
package com.taobao.statistic.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads see the committed values; putString and remove are gathered in an editor until commit.
 */
public class Preferences {

	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public Preferences(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public synchronized void putString(String key, String value) {
		edit().putString(key, value);
	}

	public synchronized void remove(String key) {
		edit().remove(key);
	}

	public synchronized boolean commit() {
		if (editor == null) {
			return true;
		}
		boolean ok = editor.commit();
		editor = null;
		return ok;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}
}
