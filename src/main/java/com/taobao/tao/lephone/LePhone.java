/*
 * Two static helpers: one adds a fixed window flag to an activity's window, the other passes false
 * to a reflective dialog setter.
 */
package com.taobao.tao.lephone;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taobao.tao.util.ReflectMethod;

public class LePhone {

	public static void showMenuNotify(Activity activity){
		activity.getWindow().addFlags(4194304);
	}
	
	public static void disableCancel(ProgressDialog dialog){
		ReflectMethod.setDefaultButton(dialog, false);
	}
	
}
