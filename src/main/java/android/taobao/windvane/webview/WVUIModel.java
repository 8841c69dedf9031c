package android.taobao.windvane.webview;

import android.content.Context;
import android.graphics.Color;
import android.taobao.windvane.view.AbstractNaviBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views around a HybridWebView: a loading view while a page loads (when enabled), an error
 * view over a page that failed (selecting it reloads), and the navigation bar's state. The views
 * are laid over the web view in its parent; a web view without a parent shows none.
 */
public class WVUIModel {
	private final Context context;
	private final HybridWebView webView;
	private View loadingView;
	private View errorView;
	private AbstractNaviBar naviBar;
	private boolean showLoading = false;

	public WVUIModel(Context context, HybridWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public void enableShowLoading() {
		showLoading = true;
	}

	public void setLoadingView(View view) {
		// The old view comes off its parent, so a replaced view does not stay on screen.
		removeFromParent(loadingView);
		loadingView = view;
	}

	public void setErrorView(View view) {
		removeFromParent(errorView);
		errorView = view;
	}

	public void setNaviBar(AbstractNaviBar bar) {
		naviBar = bar;
	}

	public void showLoadingView() {
		// Without enableShowLoading no loading view is ever shown.
		if (!showLoading) {
			return;
		}
		if (loadingView == null) {
			ProgressBar progress = new ProgressBar(context);
			progress.setIndeterminate(true);
			loadingView = progress;
		}
		overlay(loadingView);
	}

	public void hideLoadingView() {
		if (loadingView != null) {
			// GONE leaves the view in its parent, so the next show only makes it visible.
			loadingView.setVisibility(View.GONE);
		}
	}

	public void loadErrorPage() {
		if (errorView == null) {
			TextView text = new TextView(context);
			text.setText("页面加载失败，按确定键重新加载");
			text.setGravity(Gravity.CENTER);
			text.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.DKGRAY);
			errorView = text;
		}
		errorView.setFocusable(true);
		errorView.setClickable(true);
		// Set on every call, also on an error view the caller gave; selecting it hides it and
		// reloads the page.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideErrorPage();
				webView.reload();
			}
		});
		overlay(errorView);
		// Focused so a confirm key selects it, as the default text asks.
		errorView.requestFocus();
	}

	public void hideErrorPage() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	/** state: AbstractNaviBar.STATE_LOADING (1) while a page loads. */
	public void switchNaviBar(int state) {
		// With no navigation bar set, state changes are dropped.
		if (naviBar != null) {
			naviBar.switchState(state);
		}
	}

	public void resetNaviBar() {
		if (naviBar != null) {
			naviBar.switchState(AbstractNaviBar.STATE_NORMAL);
		}
	}

	/** Shows the view over the web view, adding it to the web view's parent the first time. */
	private void overlay(View view) {
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent == null) {
			return;
		}
		// Added only while not yet in this parent; later calls just show it and bring it to the
		// front.
		if (view.getParent() != parent) {
			removeFromParent(view);
			ViewGroup.LayoutParams lp;
			if (parent instanceof RelativeLayout) {
				// In a RelativeLayout the loading view wraps its content and the error view fills
				// the parent, both centred; other parents get full width and content height.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						view == loadingView ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
						view == loadingView ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				lp = rlp;
			} else {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			parent.addView(view, lp);
		}
		view.setVisibility(View.VISIBLE);
		// Puts the view above the web view in the parent's drawing order.
		view.bringToFront();
	}

	private static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
