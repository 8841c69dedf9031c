// Stand-in for the 2D map SDK's UiSettings: which controls the map view shows.
package com.amap.api.maps2d;

public final class UiSettings {
	private final MapView mView;
	private boolean mZoomControlsEnabled = true;

	UiSettings(MapView view) {
		mView = view;
	}

	/** Shows or hides the zoom buttons (+ and -) at the map's lower right. */
	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
		mView.postInvalidate();
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}
}
