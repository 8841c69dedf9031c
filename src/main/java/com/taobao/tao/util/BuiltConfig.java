package com.taobao.tao.util;

import com.taobao.tao.TaoApplication;

/**
 * Build switches kept as string resources: a flag is on when its string is "true".
 */
public class BuiltConfig {

	public static String getString(int resId) {
		return TaoApplication.context.getResources().getString(resId);
	}

	public static boolean getBoolean(int resId) {
		// Surrounding blanks and case are ignored, so " TRUE " is on; any other text is off.
		return "true".equalsIgnoreCase(getString(resId).trim());
	}
}
