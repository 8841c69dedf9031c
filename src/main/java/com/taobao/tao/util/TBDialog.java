/*
 * Wraps an AlertDialog that is built once in the constructor. The two setters attach OK and Cancel
 * buttons from string resources, and show, dismiss and isShowing pass straight through to that
 * same dialog.
 */
package com.taobao.tao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.yunos.dd.R;

/**
 * A plain title and message dialog with an OK and a Cancel button, whose clicks go to
 * View.OnClickListeners; a click also closes the dialog.
 */
public class TBDialog {
	private final AlertDialog dialog;

	public TBDialog(Context context, String title, String msg) {
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).create();
	}

	public void setPositiveButton(View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_ok, listener);
	}

	public void setNegativeButton(View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_cancel, listener);
	}

	private void setButton(final int which, int textRes, final View.OnClickListener listener) {
		dialog.setButton(which, dialog.getContext().getString(textRes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int w) {
				if (listener != null) {
					// The listener gets this slot's Button, looked up at click time, not the
					// DialogInterface. With a null listener the click only closes the dialog.
					listener.onClick(dialog.getButton(which));
				}
			}
		});
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
