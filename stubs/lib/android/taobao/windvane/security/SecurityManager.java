// Stand-in for the WindVane SDK's SecurityManager (its hook into the security library): there is
// no security library here, so init only keeps the application context and records that it ran.
package android.taobao.windvane.security;

import android.content.Context;
import android.content.ContextWrapper;
import android.taobao.windvane.util.TaoLog;

public class SecurityManager {
	private static final SecurityManager sInstance = new SecurityManager();

	private volatile Context context;

	private SecurityManager() {
	}

	public static SecurityManager getInstance() {
		return sInstance;
	}

	public void init(ContextWrapper ctx) {
		context = ctx.getApplicationContext();
		TaoLog.d("WVSecurityManager", "init for " + context.getPackageName());
	}
}
