// Stand-in for the lifecycle library's PanguActivity: a plain Activity base class.
package com.taobao.android.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public class PanguActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
