/*
 * Contract for a device-security provider that holds a device token, exposes raw device info,
 * transforms a string and gives its Android Context.
 */
package com.taobao.dp.client;

import android.content.Context;

public abstract interface IDeviceSecurity {
	
    public abstract void setDeviceToken( String deviceToken );
    
    public abstract String getDeviceToken();
    
    public abstract String transform( String deviceInfo );
    
    public abstract Context getContext() ;
    
    public abstract String getDeviceInfo();
}
