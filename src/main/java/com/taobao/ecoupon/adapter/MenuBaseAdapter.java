package com.taobao.ecoupon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a caller's list: subclasses make or reuse a row in preparedView and fill it in
 * bindData. A null list shows no rows.
 */
public abstract class MenuBaseAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mData;

	public MenuBaseAdapter(Context context) {
		this(context, null);
	}

	public MenuBaseAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Replaces the shown list; the caller notifies the view of the change.
	 */
	public void setData(List<T> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Null for a position outside the list, e.g. a header's negative position.
	 */
	@Override
	public T getItem(int position) {
		if (mData == null || position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change with setData. Ids are not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// preparedView runs first, so bindData always fills the row it returned, whether new or
		// the reused convertView.
		View view = preparedView(position, convertView, parent);
		bindData(position, view, getItem(position), parent);
		return view;
	}

	protected abstract View preparedView(int position, View convertView, ViewGroup parent);

	protected abstract void bindData(int position, View contentView, T item, ViewGroup parent);
}
