package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

/**
 * Toasts from any thread and the app's confirm, message and progress dialogs.
 */
public class ToastUtil {
	/**
	 * One handler on the main looper, made once when the class loads.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void show(String text) {
		showToast(text);
	}

	/**
	 * A short toast on the application context; a call off the main thread is posted to it.
	 */
	public static void showToast(final String text) {
		// A thread with no looper, or with a looper other than the main one, takes the post path.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(TaoApplication.context, text, Toast.LENGTH_SHORT).show();
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TaoApplication.context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A dialog (not shown yet) with a positive button and, when negTextRes is not 0, a negative
	 * one. Without a negative button, a negative listener runs when the dialog is cancelled with
	 * Back instead.
	 */
	public static CustomDialog createDialog(Activity activity, String title, String message, int posTextRes,
			View.OnClickListener posListener, int negTextRes, final View.OnClickListener negListener) {
		CustomDialog dialog = new CustomDialog(activity, title, message);
		dialog.setPositiveButton(posTextRes, posListener);
		// Resource id 0 is never valid, so it stands for "no negative button".
		if (negTextRes != 0) {
			dialog.setNegativeButton(negTextRes, negListener);
		} else if (negListener != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// The listener gets a null View and must not rely on its argument.
					negListener.onClick(null);
				}
			});
		}
		return dialog;
	}

	/**
	 * Shows a confirm dialog with the OK and Cancel words.
	 */
	public static void showConfirmDialog(Activity activity, String title, String message,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// This one shows the dialog at once.
		createDialog(activity, title, message, R.string.Ensure, okListener, R.string.Cancel, cancelListener).show();
	}

	/**
	 * Returns the dialog without showing it, so the caller must call show().
	 */
	public static Dialog showConfirmDialog(Activity activity, String title, String message, int okTextRes,
			View.OnClickListener okListener, int cancelTextRes, View.OnClickListener cancelListener) {
		return createDialog(activity, title, message, okTextRes, okListener, cancelTextRes, cancelListener);
	}

	/**
	 * A spinner dialog with the message, not shown yet.
	 */
	public static Dialog createProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		// Indeterminate: a spinner with no progress value.
		dialog.setIndeterminate(true);
		return dialog;
	}
}
