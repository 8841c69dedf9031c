package com.taobao.android.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.annotation.NonNullByDefault;

/**
 * Entry point of URI navigation from a context. getRouter() opens the app's screen registered for
 * a URI, or the web browser screen for a web URI; navigate() also hands a URI nothing in the app
 * takes to the system.
 */
@NonNullByDefault
public class Nav {
	private final Context context;
	private final RoutingRegistry router;
	private final WebNav webNav;

	private Nav(Context context) {
		this.context = context;
		// Both app and web routes, so an http(s) URI no app activity takes opens the browser
		// screen and never reaches the system.
		this.router = new RoutingRegistry(context, true, true);
		this.webNav = new WebNav(context);
	}

	public static Nav from(Context context) {
		// A new Nav and router on every call; nothing is kept between calls.
		return new Nav(context);
	}

	public RoutingRegistry getRouter() {
		return router;
	}

	public WebNav getWebNav() {
		return webNav;
	}

	/** True when something was opened for the URI. */
	public boolean navigate(Uri uri) {
		if (router.open(uri)) {
			return true;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an activity from a context that is no activity needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
