/*
 * Ties the shared ApiRequestMgr to cross-activity lifecycle broadcasts. The CROSS_STARTED action
 * initialises it with the Application given at construction, and the CROSS_STOPED action destroys
 * it. The created and destroyed actions are matched but do nothing.
 */
package com.taobao.tao.lifecycle;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.taobao.apirequest.ApiRequestMgr;

public class CrossActivityLifecycleReceiver extends BroadcastReceiver {
	private Application application;
	public CrossActivityLifecycleReceiver(Application application){
		this.application = application;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent has no action to match, so it is ignored.
		if(intent == null)
			return;
		
		String action = intent.getAction();
		if("com.taobao.intent.action.CROSS_CREATED".equals(action)){
			
		}else if("com.taobao.intent.action.CROSS_STARTED".equals(action)){
			// The Application kept by the constructor is what init receives, not the receiver's
			// Context.
			ApiRequestMgr.getInstance().init(application);
		}else if("com.taobao.intent.action.CROSS_STOPED".equals(action)){
			ApiRequestMgr.getInstance().destroy();
		}else if("com.taobao.intent.action.CROSS_DESTROYED".equals(action)){
			
		}
	}
	

}
