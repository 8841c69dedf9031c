/*
 * Adapter over a list that is never null. setList swaps the list and refreshes the view, and
 * getView inflates a card only when no recycled one is passed, then fills its three text fields
 * from the address at that position.
 */
package com.taobao.ecoupon.view.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.ecoupon.model.Address;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the address gallery: receiver name, phone and address of each of the account's
 * addresses.
 */
public class AddressAdapter extends BaseAdapter {
	private List<Address> mList = new ArrayList<Address>();

	public AddressAdapter() {
	}

	/**
	 * Shows the given addresses; null shows none.
	 */
	public void setList(List<Address> list) {
		// Null becomes an empty list, so getCount and getView never see a null list.
		mList = list != null ? list : new ArrayList<Address>();
		// Tells the attached gallery to redraw with the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Address getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException from List.get.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent gives the card its layout params. attachToRoot false leaves
			// adding the view to the adapter view.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
		}
		Address address = mList.get(position);
		((TextView) convertView.findViewById(R.id.address_name)).setText(address.getName());
		((TextView) convertView.findViewById(R.id.address_mobile)).setText(address.getMobile());
		((TextView) convertView.findViewById(R.id.address_detail)).setText(address.getAddress());
		return convertView;
	}
}
