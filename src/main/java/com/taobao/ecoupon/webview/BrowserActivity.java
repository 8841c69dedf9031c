/*
 * Builds its layout in code: a vertical white root with a title TextView, and below it the hybrid
 * web container filling the rest. Lifecycle callbacks are forwarded to the container's web view,
 * and the container is destroyed with the activity.
 */
package com.taobao.ecoupon.webview;

import android.graphics.Color;
import android.os.Bundle;
import android.taobao.windvane.webview.HybridViewController;
import android.taobao.windvane.webview.ParamsParcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.yunos.dd.R;

/**
 * The in-app browser: shows the page of the extra named by R.string.browser_init_url in the hybrid
 * web container, under the title of the extra "myBrowserTitle" (no title bar without it). Back
 * leaves the page; when the extra named by R.string.back_to_nearbyhome is true (a deep link) it
 * opens the home screen instead.
 */
public class BrowserActivity extends DdtBaseActivity {
	public static final String EXTRA_TITLE = "myBrowserTitle";

	private HybridViewController mViewController;
	private TextView mTitleView;
	private boolean mBackToHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra keys come from string resources, so the sender must use the same resource
		// strings.
		String url = getIntent().getStringExtra(getString(R.string.browser_init_url));
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		mBackToHome = getIntent().getBooleanExtra(getString(R.string.back_to_nearbyhome), false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		mTitleView = new TextView(this);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		mTitleView.setTextColor(Color.DKGRAY);
		mTitleView.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp converted to pixels. For example, at density 2 this is 32 px, giving 64 px of side
		// padding and 32 px above and below.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		mTitleView.setPadding(pad * 2, pad, pad * 2, pad);
		// A null or empty title hides the TextView with GONE, so it takes no space.
		if (TextUtils.isEmpty(title)) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setText(title);
		}
		root.addView(mTitleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mViewController = new HybridViewController(this);
		mViewController.init(new ParamsParcelable());
		// A height of 0 with weight 1 makes the container fill all the height the title leaves.
		root.addView(mViewController, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		// With no URL the container is added but nothing is loaded.
		if (!TextUtils.isEmpty(url)) {
			mViewController.loadUrl(url);
		}
		// Gives the page the focus, so key presses reach it first.
		mViewController.getWebview().requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Opens the home screen and finishes, rather than returning to whatever screen lies below.
		if (mBackToHome) {
			gotoMainHome();
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mViewController.getWebview().onResume();
	}

	@Override
	public void onPause() {
		// The web view is paused before the activity's own onPause runs.
		mViewController.getWebview().onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the container before the base activity tears down.
		mViewController.destroy();
		super.onDestroy();
	}

	@Override
	protected String getPageName() {
		return "内置浏览器";
	}
}
