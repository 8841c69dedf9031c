// Stand-in for the security library's GlobalInit: there is no native library to load, so init only records the app.
package com.taobao.securityjni;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

public class GlobalInit {

	private static Context appContext;

	/** The native version loads its library on a thread; here the Java classes are ready at once. */
	public static synchronized void GlobalSecurityInitAsyncSo(ContextWrapper context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		Log.d("GlobalInit", "security stand-in ready" + (appContext == null ? "" : " for " + appContext.getPackageName()));
	}

	static synchronized Context getContext() {
		return appContext;
	}
}
