/*
 * A dialog that shows an image resource with a caption, both set through setDetail after
 * construction. Pressing the D-pad center key closes it. On every dismiss, including the key path,
 * the optional listener's newIncoming is called after the dialog has closed.
 */
package com.taobao.ecoupon.view.order;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.yunos.dd.R;

public class QcodeDialog extends Dialog {
	
	private INotify mNotify;
	
	public QcodeDialog(DdtBaseActivity activity) {
		super(activity, 2131427470);

		View myView = View.inflate(activity, 2130903096, null);
		setContentView(myView, new ViewGroup.LayoutParams(getContext().getResources()
				.getDimensionPixelSize(2131230806),
				getContext().getResources().getDimensionPixelSize(
						2131230807)));

	}
	
	public void setDetail(String title,int resId){
		((TextView)this.findViewById(R.id.qcode_intro)).setText(title);
		((ImageView)this.findViewById(R.id.qcode_img)).setImageResource(resId);
	}
	
	public void setDismissNotify(INotify notify){
		mNotify = notify;
	}
	
	@Override
	public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss, so the listener sees the dialog already closed.
        if(mNotify != null){
        	mNotify.newIncoming();
        }
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Only the key-down event of the center key is consumed and returns true; its key-up and
		// all other keys go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			this.dismiss();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
