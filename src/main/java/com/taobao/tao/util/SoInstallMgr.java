package com.taobao.tao.util;

import android.taobao.util.TaoLog;

/**
 * Loads the app's native libraries.
 */
public class SoInstallMgr {

	/**
	 * Loads lib&lt;libName&gt;.so; true when it is loaded. The version is the one the caller was
	 * built against and is only logged.
	 */
	public static boolean initSo(String libName, int version) {
		try {
			// Only a missing or unloadable library is caught, as false. Loading an already loaded
			// library again does nothing and returns true.
			System.loadLibrary(libName);
			TaoLog.Logd("SoInstallMgr", "loaded " + libName + " v" + version);
			return true;
		} catch (UnsatisfiedLinkError e) {
			TaoLog.Logw("SoInstallMgr", "cannot load " + libName + " v" + version + ": " + e.getMessage());
			return false;
		}
	}
}
