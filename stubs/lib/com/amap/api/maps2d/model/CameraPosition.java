// Stand-in for the 2D map SDK's CameraPosition: where the map's camera looks (its centre) and its
// zoom level.
package com.amap.api.maps2d.model;

public final class CameraPosition {
	public final LatLng target;
	/**
	 * Unlike the SDK's CameraPosition, this one has no tilt or bearing.
	 */
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
