package com.taobao.android.nav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.ecoupon.webview.BrowserActivity;
import com.yunos.dd.R;

import java.util.List;

import javax.annotation.NonNullByDefault;

/**
 * Opens a URI inside the app. The routes are the manifest's VIEW intent filters: the app's
 * activity whose filter matches the URI (scheme, host, path) is started with the URI as its data.
 * A router that also serves the web opens an http(s) URI no activity claims in the web browser
 * screen.
 */
@NonNullByDefault
public class RoutingRegistry {
	private final Context context;
	private final boolean appRoutes;
	private final boolean webRoutes;

	RoutingRegistry(Context context, boolean appRoutes, boolean webRoutes) {
		this.context = context;
		this.appRoutes = appRoutes;
		this.webRoutes = webRoutes;
	}

	/** True when a screen was started for the URI. */
	public boolean open(Uri uri) {
		if (appRoutes) {
			ComponentName target = findActivity(uri);
			if (target != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setComponent(target);
				start(intent);
				return true;
			}
		}
		if (webRoutes && isWebUri(uri)) {
			Bundle extras = new Bundle();
			// The URL goes in under the key named by R.string.browser_init_url.
			extras.putString(context.getString(R.string.browser_init_url), uri.toString());
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtras(extras);
			start(intent);
			return true;
		}
		return false;
	}

	/** The app's own activity registered for the URI; the router activity itself never counts. */
	private ComponentName findActivity(Uri uri) {
		Intent query = new Intent(Intent.ACTION_VIEW, uri);
		// VIEW filters take implicit starts only with the DEFAULT category, so the query asks for
		// it to match the same activities.
		query.addCategory(Intent.CATEGORY_DEFAULT);
		// Limited to this package, so another app's activity is never chosen.
		query.setPackage(context.getPackageName());
		List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(query, 0);
		for (ResolveInfo match : matches) {
			ActivityInfo info = match.activityInfo;
			// The first match that is not the router wins; skipping the router keeps a URI it
			// received from being routed back to it.
			if (info != null && !isRouter(info.name)) {
				return new ComponentName(info.packageName, info.name);
			}
		}
		return null;
	}

	private static boolean isRouter(String className) {
		try {
			// Subclasses of NavRouterActivity count as the router too; a class that cannot be
			// loaded does not.
			return NavRouterActivity.class.isAssignableFrom(Class.forName(className));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		// Compared ignoring case; a URI without a scheme is no web URI.
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	private void start(Intent intent) {
		// A context that is no activity needs a new task to start one.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
