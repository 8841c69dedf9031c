// Stand-in for the 2D map SDK's CameraUpdateFactory: the camera changes the app makes.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/**
 * Only two of the SDK's factory methods exist here.
 */
public final class CameraUpdateFactory {

	/** Centres the camera on target at zoom. */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, 0f, 0f);
	}

	/** Moves the camera by x pixels right and y pixels down on the screen, zoom unchanged. */
	public static CameraUpdate scrollBy(float x, float y) {
		return new CameraUpdate(null, 0f, x, y);
	}
}
