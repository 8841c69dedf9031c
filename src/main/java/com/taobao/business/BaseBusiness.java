package com.taobao.business;

import android.app.Application;

/** A business object bound to the application; destroy releases it. */
public class BaseBusiness {

	protected Application mApplication;

	public BaseBusiness(Application app) {
		mApplication = app;
	}

	/**
	 * After destroy mApplication is null, so subclasses must not use it afterwards.
	 */
	public void destroy() {
		mApplication = null;
	}
}
