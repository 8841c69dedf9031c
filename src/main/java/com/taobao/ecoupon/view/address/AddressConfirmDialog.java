package com.taobao.ecoupon.view.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taobao.ecoupon.activity.AddressActivity;
import com.taobao.ecoupon.activity.MapActivity;
import com.taobao.ecoupon.model.Address;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.dd.R;

/**
 * Asks what to do with the address picked in AddressActivity: deliver to it (it becomes the stored
 * delivery address and the screen closes with RESULT_OK), or first place it on the map (it becomes
 * the delivery address and MapActivity opens at its position; AddressActivity takes the map's
 * answer).
 */
public class AddressConfirmDialog extends Dialog implements View.OnClickListener {
	private AddressActivity mActivity;
	private Address mAddress;

	public AddressConfirmDialog(AddressActivity activity) {
		super(activity, R.style.DdtDialog);
		mActivity = activity;
		setContentView(R.layout.address_confirm_dialog);
		findViewById(R.id.address_confirm).setOnClickListener(this);
		findViewById(R.id.address_map).setOnClickListener(this);
	}

	/**
	 * onClick uses mAddress as it stands, so call this before the dialog can be clicked. A null
	 * address throws here.
	 */
	public void setAddress(Address address) {
		mAddress = address;
		((TextView) findViewById(R.id.address_name)).setText(address.getName());
		((TextView) findViewById(R.id.address_mobile)).setText(address.getMobile());
		((TextView) findViewById(R.id.address_detail)).setText(address.getAddress());
		// Focus starts on confirm, so the default action delivers to the address.
		findViewById(R.id.address_confirm).requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Dismissed first: finishing the activity while the dialog still shows would leak its
		// window.
		dismiss();
		// Both choices store the address, so the map path starts from it too.
		Address.setDeliveryAddress(mAddress);
		if (v.getId() == R.id.address_map) {
			TBS.Page.ctrlClicked(CT.Button, "地址-地图确认");
			Intent intent = new Intent(mActivity, MapActivity.class);
			intent.putExtra(MapActivity.MARKER, mAddress);
			mActivity.startActivityForResult(intent, AddressActivity.REQUEST_MAP);
		} else {
			TBS.Page.ctrlClicked(CT.Button, "地址-确认地址");
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		}
	}
}
