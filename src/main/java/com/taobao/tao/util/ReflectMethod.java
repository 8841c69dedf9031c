package com.taobao.tao.util;

import android.app.ProgressDialog;
import android.taobao.util.TaoLog;

import java.lang.reflect.Method;

/**
 * Methods that only some ROMs have, looked up once at start (TaobaoInitializer.initReflectMethod)
 * and called through reflection where present.
 */
public class ReflectMethod {
	private static final String TAG = "ReflectMethod";

	/** ProgressDialog.setDefaultButton(boolean), a LePhone ROM addition; null elsewhere. */
	private static Method sProgressDialogSetDefaultButton;
	private static boolean sInitialized;

	public static synchronized void init() {
		// The flag is set before the lookup, so a failed lookup is not repeated; the lookup runs
		// at most once per process.
		if (sInitialized) {
			return;
		}
		sInitialized = true;
		try {
			sProgressDialogSetDefaultButton = ProgressDialog.class.getMethod("setDefaultButton", boolean.class);
		} catch (NoSuchMethodException e) {
			TaoLog.Logd(TAG, "no ProgressDialog.setDefaultButton on this ROM");
		}
	}

	/** Calls ProgressDialog.setDefaultButton where the ROM has it; false when it does not. */
	public static boolean setDefaultButton(ProgressDialog dialog, boolean enabled) {
		// init returns at once after the first run, so calling it here also covers callers that
		// come before the start-up lookup.
		init();
		if (sProgressDialogSetDefaultButton == null) {
			return false;
		}
		try {
			sProgressDialogSetDefaultButton.invoke(dialog, enabled);
			return true;
		} catch (Exception e) {
			TaoLog.Logw(TAG, "setDefaultButton failed: " + e);
			return false;
		}
	}
}
