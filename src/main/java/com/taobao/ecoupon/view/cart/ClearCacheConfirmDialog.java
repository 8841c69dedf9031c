/*
 * Shows a confirmation with clear and keep buttons and reports them to a
 * DialogInterface.OnClickListener as BUTTON_POSITIVE and BUTTON_NEGATIVE. Neither button dismisses
 * the dialog itself, so the registered listener must close it.
 */
package com.taobao.ecoupon.view.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yunos.dd.R;

public class ClearCacheConfirmDialog extends Dialog implements View.OnClickListener {

    private Button mClearButton;
    private Button mKeepButton;

    private DialogInterface.OnClickListener mDialogOnClickListener;

    public ClearCacheConfirmDialog(Context context) {
        super(context, 2131427470);
        // The back key cannot cancel the dialog, so the user has to pick one of the two buttons.
        setCancelable(false);
        View v = View.inflate(context, 2130903075, null);
        setContentView(v, new ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(2131230808),
                getContext().getResources().getDimensionPixelSize(2131230809)));

        mClearButton = (Button) v.findViewById(R.id.cart_clear_dialog_clear);
        mKeepButton = (Button) v.findViewById(R.id.cart_clear_dialog_keep);
        mClearButton.setOnClickListener(this);
        mKeepButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons do nothing and the dialog stays open.
        if (v.getId() == R.id.cart_clear_dialog_clear) {
            if (mDialogOnClickListener != null) {
                mDialogOnClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (v.getId() == R.id.cart_clear_dialog_keep) {
            if (mDialogOnClickListener != null) {
                mDialogOnClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }

        }
    }

    /**
     * Takes the DialogInterface listener type, not View's. It receives this dialog together with
     * BUTTON_POSITIVE for clear or BUTTON_NEGATIVE for keep.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mDialogOnClickListener = listener;
    }

}
