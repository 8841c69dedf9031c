/*
 * Builds the dialog from the custom_dialog layout in the DdtDialog style and fills its title and
 * message at construction. The buttons start hidden, and each setter reveals one and wires it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yunos.dd.R;

/**
 * The app's plain message dialog: a title, a message and up to two buttons. A button closes the
 * dialog and then runs its listener; empty title or message lines are hidden.
 */
public class CustomDialog extends Dialog {
	private Button mPositive;
	private Button mNegative;

	public CustomDialog(Context context, String title, String message) {
		super(context, R.style.DdtDialog);
		setContentView(R.layout.custom_dialog);
		setText(R.id.dialog_title, title);
		setText(R.id.dialog_message, message);
		mPositive = (Button) findViewById(R.id.dialog_positive);
		mNegative = (Button) findViewById(R.id.dialog_negative);
		// Both buttons stay hidden until a setter is called, so a dialog with no setter call shows
		// no button at all.
		mPositive.setVisibility(View.GONE);
		mNegative.setVisibility(View.GONE);
	}

	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}

	public void setPositiveButton(int textRes, View.OnClickListener listener) {
		setButton(mPositive, textRes, listener);
		// Focus goes to the positive button, so a key press on the dialog reaches it first.
		mPositive.requestFocus();
	}

	public void setNegativeButton(int textRes, View.OnClickListener listener) {
		setButton(mNegative, textRes, listener);
	}

	private void setButton(Button button, int textRes, final View.OnClickListener listener) {
		button.setText(textRes);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so it closes even if the
				// listener throws.
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
