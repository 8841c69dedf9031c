/*
 * Map screen for confirming an address position with the keypad. onCreate sets a cancelled result
 * first and gets the AMap from the MapView, finishing the screen if there is none; otherwise
 * onSetUpMap moves the camera to the Intent's Address or a fixed fallback point. D-pad arrows pan
 * the camera by SCROLL_BY_PX pixels, and D-pad centre returns the camera target as an OK result
 * once the first camera animation has finished. Each lifecycle override calls the base class
 * before the MapView.
 */
package com.taobao.ecoupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.taobao.ecoupon.model.Address;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.dd.R;

import unnamed.ToastUtil;

public class MapActivity extends DdtBaseActivity {

	/**
	 * Intent extra key for a Serializable Address that gives the starting position.
	 */
	public final static String MARKER = "com.yunos.dd.MapActivity.marker";
	
	private final static int SCROLL_BY_PX = 10;
	
	private MapView mapView;
	private AMap aMap;
	
	/**
	 * Set only when the starting camera animation finishes, and left false if it is cancelled;
	 * onSaveClick ignores presses until then.
	 */
	boolean mInited = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		
		mapView = (MapView)findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		// The result defaults to cancelled, so pressing back or a failed map setup returns
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		
		if(!setUpMapIfNeeded()){
			finish();
		}else{
			onSetUpMap();
		}
	}
	
	protected void onSetUpMap(){
		
		Address ad = (Address)getIntent().getSerializableExtra(MARKER);
		LatLng ll;
		// Both coordinates must be positive to be used. posy becomes the latitude and posx the
		// longitude, because LatLng takes latitude first.
		if(ad != null && ad.getPosx() > 0 && ad.getPosy() > 0){
			ll = new LatLng(ad.getPosy(), ad.getPosx());
		}else{
			ll = new LatLng(30.26667, 120.2);
		}
		// The zoom is five levels below the map's maximum; for example, a maximum of 19 gives 14.
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(ll, aMap.getMaxZoomLevel()-5.f);

		aMap.animateCamera(cu, new AMap.CancelableCallback() {

			@Override
			public void onFinish() {
				mInited = true;
			}

			@Override
			public void onCancel() {
				
			}
		});
	}
	
	private void onSaveClick() {
		if (mInited) {
			TBS.Page.ctrlClicked(CT.Button, "保存地图位置");
			LatLng latlng = aMap.getCameraPosition().target;
			Intent intent = new Intent();
			// The caller reads the chosen LatLng back under this extra key.
			intent.putExtra("com.yunos.dd.AddressActivity.map", latlng);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	
	   /**
     * 设置 Map 属性, 可在此方法中设置默认 Map 状态
     */
    private boolean setUpMapIfNeeded() {
        boolean success = true;
        // The map is fetched only once; if aMap is already set, this returns true without touching
        // it.
        if (aMap == null) {
            aMap = mapView.getMap();
            if (aMap == null) {
            	ToastUtil.show("地图初始化失败");
            	success = false;
            }else{
                aMap.getUiSettings().setZoomControlsEnabled(true);
            }
        }
        return success;
    }
	
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	
    	// Only key-down events are handled, so each press pans 10 px (negative y moves up).
    	// Key-ups and other keys go to the superclass.
    	if(event.getAction() == KeyEvent.ACTION_DOWN){
    		switch(event.getKeyCode()){
    		case KeyEvent.KEYCODE_DPAD_UP:
    			aMap.moveCamera(CameraUpdateFactory.scrollBy(0, -SCROLL_BY_PX));
    			return true;
    		case KeyEvent.KEYCODE_DPAD_LEFT:
    			aMap.moveCamera(CameraUpdateFactory.scrollBy(-SCROLL_BY_PX, 0));
    			return true;
    		case KeyEvent.KEYCODE_DPAD_DOWN:
    			aMap.moveCamera(CameraUpdateFactory.scrollBy(0, SCROLL_BY_PX));
    			return true;
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    			aMap.moveCamera(CameraUpdateFactory.scrollBy(SCROLL_BY_PX, 0));
    			return true;
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    			onSaveClick();
    			return true;
    		default:
    			
    		}
    	}
    	return super.dispatchKeyEvent(event);
    }
	
	@Override
	protected String getPageName() {
		return "地图确认地址";
	}

	@Override
    public void onResume() {
        super.onResume();
        if(mapView != null)
        	mapView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null)
        	mapView.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null)
        	mapView.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView != null)
        	mapView.onDestroy();
    }
	
}
