// Stand-in for the WindVane SDK's WebNaviBar: back, forward and refresh buttons for a web view;
// while a page loads the refresh button stops the load instead.
package android.taobao.windvane.view;

import android.content.Context;
import android.taobao.windvane.webview.HybridWebView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public class WebNaviBar extends AbstractNaviBar implements View.OnClickListener {
	private final HybridWebView webView;
	private final Button back;
	private final Button forward;
	private final Button refresh;
	private int state = STATE_NORMAL;

	public WebNaviBar(Context context, HybridWebView webView) {
		super(context);
		this.webView = webView;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		back = addButton(context, "后退");
		forward = addButton(context, "前进");
		refresh = addButton(context, "刷新");
		switchState(STATE_NORMAL);
	}

	private Button addButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void switchState(int state) {
		this.state = state;
		refresh.setText(state == STATE_LOADING ? "停止" : "刷新");
		back.setEnabled(webView.canGoBack());
		forward.setEnabled(webView.canGoForward());
	}

	@Override
	public void onClick(View v) {
		if (v == back && webView.canGoBack()) {
			webView.goBack();
		} else if (v == forward && webView.canGoForward()) {
			webView.goForward();
		} else if (v == refresh) {
			if (state == STATE_LOADING) {
				webView.stopLoading();
				switchState(STATE_NORMAL);
			} else {
				webView.reload();
			}
		}
	}
}
