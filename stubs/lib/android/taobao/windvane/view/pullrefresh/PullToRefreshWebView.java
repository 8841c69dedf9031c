// Stand-in for the WindVane SDK's PullToRefreshWebView: a HybridWebView that reloads its page when
// pulled down from its top.
package android.taobao.windvane.view.pullrefresh;

import android.content.Context;
import android.taobao.windvane.webview.HybridWebView;

public class PullToRefreshWebView extends PullToRefreshBase<HybridWebView> {

	public PullToRefreshWebView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected HybridWebView createRefreshableView(Context context) {
		return new HybridWebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected void onRefresh() {
		getRefreshableView().reload();
	}
}
