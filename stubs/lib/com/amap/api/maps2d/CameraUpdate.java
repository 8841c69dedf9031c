// Stand-in for the 2D map SDK's CameraUpdate: one change of the map's camera, made by
// CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
	/** Side of a map tile in pixels: the world is TILE_SIZE * 2^zoom pixels wide. */
	private static final double TILE_SIZE = 256.0;

	private final LatLng mTarget;
	private final float mZoom;
	private final float mScrollX;
	private final float mScrollY;

	/** A move to target at zoom, or when target is null a scroll by (scrollX, scrollY) pixels. */
	CameraUpdate(LatLng target, float zoom, float scrollX, float scrollY) {
		mTarget = target;
		mZoom = zoom;
		mScrollX = scrollX;
		mScrollY = scrollY;
	}

	/** The camera after this change, with the zoom kept in [minZoom, maxZoom]. */
	CameraPosition apply(CameraPosition from, float minZoom, float maxZoom) {
		if (mTarget != null) {
			return new CameraPosition(mTarget, Math.max(minZoom, Math.min(maxZoom, mZoom)));
		}
		// The scroll moves the centre by pixels on the Mercator map at the current zoom: a pixel
		// is 360 / (256 * 2^zoom) degrees of longitude, fewer of latitude away from the equator.
		double world = TILE_SIZE * Math.pow(2.0, from.zoom);
		double lat = Math.toRadians(from.target.latitude);
		double x = (from.target.longitude + 180.0) / 360.0 * world;
		double y = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * world;
		x += mScrollX;
		y = Math.max(0.0, Math.min(world, y + mScrollY));
		double lng = x / world * 360.0 - 180.0;
		double newLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / world))));
		return new CameraPosition(new LatLng(newLat, lng), from.zoom);
	}
}
