/*
 * Opens a URI through Nav in two ways: navigating directly, or trying the main router first and,
 * only when it declines, the web navigator's router.
 */
package com.taobao.android.nav;

import android.app.Activity;
import android.net.Uri;

import javax.annotation.NonNullByDefault;

@NonNullByDefault
class DemoActivity extends Activity {
	void openUri(final Uri uri) {
		final Nav nav = Nav.from(this);
		nav.navigate(uri);
	}

	void openUriWithinWebview(final Uri uri) {
		final Nav nav = Nav.from(this);
		final RoutingRegistry router = nav.getRouter();
		// A false result from open means the main router did not take the URI, so the web router
		// gets it instead.
		if (!router.open(uri)) {
			final WebNav webNav = nav.getWebNav();
			final RoutingRegistry webRouter = webNav.getRouter();
			webRouter.open(uri);
		}
	}
}
