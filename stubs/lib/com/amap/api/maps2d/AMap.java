// Stand-in for the 2D map SDK's AMap: the camera of a MapView (its centre and zoom) and the
// changes made to it. No tiles are fetched; the view draws a plain placeholder.
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class AMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;

	public interface CancelableCallback {
		/** The camera change finished. */
		public void onFinish();

		/** Another camera change came before this one finished. */
		public void onCancel();
	}

	private final MapView mView;
	private final UiSettings mUiSettings;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private CancelableCallback mPendingCallback;
	private Runnable mPendingFinish;

	AMap(MapView view) {
		mView = view;
		mUiSettings = new UiSettings(view);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/** Changes the camera at once; an unfinished animateCamera is cancelled. */
	public void moveCamera(CameraUpdate update) {
		cancelPending();
		setCamera(update.apply(mCamera, MIN_ZOOM, MAX_ZOOM));
	}

	/**
	 * Changes the camera; callback.onFinish is posted to the main thread, unless another camera
	 * change comes first, which calls callback.onCancel instead.
	 */
	public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
		cancelPending();
		// Here the camera jumps at once and onFinish follows on a later main-loop turn. The real
		// SDK moves the camera through an animation.
		setCamera(update.apply(mCamera, MIN_ZOOM, MAX_ZOOM));
		mPendingCallback = callback;
		mPendingFinish = new Runnable() {
			@Override
			public void run() {
				mPendingCallback = null;
				mPendingFinish = null;
				if (callback != null) {
					callback.onFinish();
				}
			}
		};
		mHandler.post(mPendingFinish);
	}

	void setCamera(CameraPosition camera) {
		mCamera = camera;
		mView.postInvalidate();
	}

	private void cancelPending() {
		if (mPendingFinish != null) {
			mHandler.removeCallbacks(mPendingFinish);
			CancelableCallback callback = mPendingCallback;
			mPendingFinish = null;
			mPendingCallback = null;
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	/** Drops an unfinished animateCamera without calling back (the view is going away). */
	void destroy() {
		if (mPendingFinish != null) {
			mHandler.removeCallbacks(mPendingFinish);
		}
		mPendingFinish = null;
		mPendingCallback = null;
	}
}
