/*
 * Shows a delivery address and lets the user confirm it by pressing one of two payment buttons.
 * The caller fills the text views with setAddress, may hide the cash button with
 * setSupportPayByCash, and registers a listener. A button press then passes the stored address and
 * a pay type code to that listener and closes the dialog. The code is 0 for the online button and
 * 1 for the cash button.
 */
package com.taobao.ecoupon.view.cart;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yunos.dd.R;
import com.taobao.ecoupon.model.Address;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class AdressAndPayConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView pop_item_name;
	private TextView pop_item_phone;
	private TextView pop_item_address;
	private Button delivery_pay_online;
	private Button delivery_pay_cash;
	private OnAddressAndPayConfirmClick mClick;
	private int mPayType;
	/**
	 * Kept so that onClick can pass back the same Address that was shown. It stays null if
	 * setAddress is never called, and the listener then receives null.
	 */
	private Address mAddress;

	public AdressAndPayConfirmDialog(Activity context) {
		super(context, 2131427470);
		View v = View.inflate(context, 2130903077, null);
		setContentView(v, new ViewGroup.LayoutParams(getContext().getResources().getDimensionPixelSize(2131230810),
				getContext().getResources().getDimensionPixelSize(2131230811)));
		
		pop_item_name = (TextView) findViewById(R.id.pop_item_name);
		pop_item_phone = (TextView) findViewById(R.id.pop_item_phone);
		pop_item_address = (TextView) findViewById(R.id.pop_item_address);

		delivery_pay_online = (Button) findViewById(R.id.delivery_pay_online);
		delivery_pay_online.setOnClickListener(this);
		delivery_pay_cash = (Button) findViewById(R.id.delivery_pay_cash);
		delivery_pay_cash.setOnClickListener(this);
	}

	/**
	 * The Address must not be null, because its getters are called directly. A second call
	 * replaces both the shown texts and the stored address.
	 */
	public void setAddress(Address ad) {
		pop_item_name.setText(ad.getName());
		pop_item_phone.setText(ad.getMobile());
		pop_item_address.setText(ad.getAddress());
		mAddress = ad;
	}

	public void setSupportPayByCash(boolean bln) {
		if (bln) {
			delivery_pay_cash.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden cash button takes no layout space.
			delivery_pay_cash.setVisibility(View.GONE);
		}
	}
	
	public interface OnAddressAndPayConfirmClick{
		/**
		 * 确认地址和支付方式
		 * @param ad
		 * @param payType  0:在线支付 ; 1:货到付款
		 */
		public void onAddressAndPayConfirm(Address ad, int payType);
	}

	@Override
	public void onClick(View v) {
		// -1 marks a click from any view other than the two pay buttons. Such a click neither
		// notifies the listener nor dismisses the dialog.
		int pType = -1;
		switch (v.getId()) {
		case R.id.delivery_pay_online:
			pType = 0;
			TBS.Page.ctrlClicked(CT.Button, "下单-确认下单");
			break;
		case R.id.delivery_pay_cash:
			pType = 1;
			TBS.Page.ctrlClicked(CT.Button, "下单-货到付款");
			break;
		}
		if (pType != -1) {
			if (mClick != null) {
				mClick.onAddressAndPayConfirm(mAddress, pType);
			}
			// The dialog closes even when no listener is set, so in that case the choice goes
			// nowhere.
			dismiss();
		}
	}

	public void setOnAddressAndPayConfirmClick(OnAddressAndPayConfirmClick click){
		mClick = click;
	}

}
