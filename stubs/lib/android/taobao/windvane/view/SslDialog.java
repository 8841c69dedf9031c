// Stand-in for the WindVane SDK's SslDialog: asks whether to go on with a page whose certificate
// is not trusted; proceed and cancel answer the web view's SslErrorHandler, and dismissing the
// dialog with Back cancels.
package android.taobao.windvane.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public class SslDialog {
	private final AlertDialog.Builder builder;
	private final SslErrorHandler handler;
	private boolean answered = false;

	public SslDialog(Activity activity, String title, String message, SslErrorHandler handler, String url) {
		this.handler = handler;
		builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(url == null ? message : message + "\n" + url)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel();
					}
				});
	}

	public void setPositiveButton(DialogInterface.OnClickListener listener) {
		builder.setPositiveButton("继续", listener);
	}

	public void setNegativeButton(DialogInterface.OnClickListener listener) {
		builder.setNegativeButton("取消", listener);
	}

	public synchronized void proceed() {
		if (!answered) {
			answered = true;
			handler.proceed();
		}
	}

	public synchronized void cancel() {
		if (!answered) {
			answered = true;
			handler.cancel();
		}
	}

	public void show() {
		builder.create().show();
	}
}
