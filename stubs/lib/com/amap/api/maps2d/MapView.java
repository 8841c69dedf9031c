// Stand-in for the 2D map SDK's MapView: a view with a map camera (getMap()) that draws a plain
// placeholder instead of map tiles: a plain background, a marker at the centre, the centre's
// coordinates and zoom as text, and the zoom buttons when they are enabled.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

import java.util.Locale;

public class MapView extends View {
	private static final String KEY_LAT = "com.amap.api.maps2d.MapView.lat";
	private static final String KEY_LNG = "com.amap.api.maps2d.MapView.lng";
	private static final String KEY_ZOOM = "com.amap.api.maps2d.MapView.zoom";

	private final AMap mMap = new AMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AMap getMap() {
		return mMap;
	}

	/** Restores the camera saved by onSaveInstanceState, if any. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
			LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
			mMap.setCamera(new CameraPosition(target, savedInstanceState.getFloat(KEY_ZOOM)));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = mMap.getCameraPosition();
		outState.putDouble(KEY_LAT, camera.target.latitude);
		outState.putDouble(KEY_LNG, camera.target.longitude);
		outState.putFloat(KEY_ZOOM, camera.zoom);
	}

	/** Nothing loads in the background, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing loads in the background, so there is nothing to pause. */
	public void onPause() {
	}

	/** An unfinished animateCamera is dropped without calling back. */
	public void onDestroy() {
		mMap.destroy();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));

		float cx = w / 2f;
		float cy = h / 2f;
		float r = 8 * density;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(0xE0, 0x3C, 0x31));
		canvas.drawCircle(cx, cy - 2 * r, r, mPaint);
		mPaint.setStrokeWidth(2 * density);
		canvas.drawLine(cx, cy - r, cx, cy, mPaint);

		CameraPosition camera = mMap.getCameraPosition();
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(16 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		String text = String.format(Locale.US, "%.5f, %.5f  zoom %.1f", camera.target.latitude,
				camera.target.longitude, camera.zoom);
		canvas.drawText(text, cx, cy + 2 * r + mPaint.getTextSize(), mPaint);

		// These buttons are only drawn. Touching them does not zoom the camera, unlike the SDK's
		// zoom controls.
		if (mMap.getUiSettings().isZoomControlsEnabled()) {
			float size = 32 * density;
			float right = w - 8 * density;
			float bottom = h - 8 * density;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(density);
			canvas.drawRect(right - size, bottom - 2 * size, right, bottom, mPaint);
			canvas.drawLine(right - size, bottom - size, right, bottom - size, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(size * 0.7f);
			canvas.drawText("+", right - size / 2, bottom - size - size * 0.3f, mPaint);
			canvas.drawText("-", right - size / 2, bottom - size * 0.3f, mPaint);
		}
	}
}
