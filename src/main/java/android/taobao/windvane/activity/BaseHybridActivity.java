package android.taobao.windvane.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.webview.HybridViewController;
import android.taobao.windvane.webview.HybridWebView;
import android.taobao.windvane.webview.ParamsParcelable;

/**
 * An activity that shows a page in a HybridViewController. It is started with the extras URL (the
 * page), DATA (a byte[] to POST, optional) and PARAMS (a ParamsParcelable, optional). Subclasses
 * put mViewController on screen and load url; createFilter gives the UrlFilter of the page, or null.
 */
public abstract class BaseHybridActivity extends Activity {
	public static final String URL = "URL";
	public static final String DATA = "DATA";
	public static final String PARAMS = "PARAMS";

	protected HybridViewController mViewController;
	protected HybridWebView mWebView;
	protected String url;
	protected byte[] postData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		url = intent.getStringExtra(URL);
		postData = intent.getByteArrayExtra(DATA);
		ParamsParcelable params = intent.getParcelableExtra(PARAMS);

		mViewController = new HybridViewController(this);
		// params is null when the PARAMS extra is missing.
		mViewController.init(params);
		mWebView = mViewController.getWebview();
		// Called after the controller exists, so createFilter may use mViewController.
		UrlFilter filter = createFilter();
		if (filter != null) {
			mViewController.setUrlFilter(filter);
		}
	}

	protected abstract UrlFilter createFilter();

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		// The web view pauses before the activity and resumes after it.
		mWebView.onPause();
		super.onPause();
	}

	/** Back goes back in the page's history first. */
	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// mWebView belongs to the controller, so it is not used after this.
		mViewController.destroy();
		super.onDestroy();
	}
}
