package com.taobao.android.nav;

import android.content.Context;

import javax.annotation.NonNullByDefault;

/**
 * Navigation inside the web browser screen only: its router opens any http(s) URI there.
 */
@NonNullByDefault
public class WebNav {
	/**
	 * Built once per WebNav, so getRouter always returns the same registry for the given context.
	 */
	private final RoutingRegistry router;

	WebNav(Context context) {
		router = new RoutingRegistry(context, false, true);
	}

	public RoutingRegistry getRouter() {
		return router;
	}
}
