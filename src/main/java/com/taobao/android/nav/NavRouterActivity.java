/*
 * Acts as an invisible trampoline activity. It reads the launching intent's URI, rewrites it
 * through processUri and hands the result to the Nav router. It closes itself in every case, so it
 * never shows a screen of its own. Subclasses can override processUri to change the rewrite, and
 * returning null stops dispatch.
 */
package com.taobao.android.nav;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.android.lifecycle.PanguActivity;

import javax.annotation.NonNullByDefault;
import javax.annotation.Nullable;

@NonNullByDefault
public class NavRouterActivity extends PanguActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish only marks the activity to close once onCreate returns, so the dispatch below
		// still runs; every early return is already covered.
		finish();

		final Intent intent = getIntent();
		final Uri uri = intent.getData();
		// Opaque URIs such as mailto:x have no path or fragment to route on, so they are dropped
		// here.
		if (uri == null || !uri.isHierarchical()) {
			return;
		}

		final Uri dispatchedUri = processUri(uri);
		if (dispatchedUri != null) {
			final Nav nav = Nav.from(this);
			final RoutingRegistry router = nav.getRouter();
			router.open(dispatchedUri);
		}
	}

	protected @Nullable Uri processUri(final Uri uri) {
		final String fragment = uri.getFragment();
		return fragment != null && fragment.startsWith("!/") ? uri.buildUpon().fragment(null).path(fragment.substring(1)).build() : null;
	}
}
