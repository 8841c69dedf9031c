/*
 * Backs the order dialog's dish list. Each row shows a dish title and its price, and a
 * delivery-fee row comes last. getView inflates a row only when no recycled view is given and
 * keeps a DishViewHolder in the view's tag. bindView then writes the item's text into that holder.
 */
package com.taobao.ecoupon.view.order;

import android.taobao.datalogic.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.ecoupon.business.DishOutData;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

public class OrderDishAdapter extends BaseAdapter {

	private List<DishOutData> data = new ArrayList<DishOutData>();

	/**
	 * The fee row is appended to the list passed in, so that list itself changes and its last
	 * position is the fee. The fee row's count is 0 so that bindView prints only its price.
	 */
	public OrderDishAdapter(List<DishOutData> data,String carriage) {
		//最后一个是配送费加载
		DishOutData pad = new DishOutData();
		pad.setNum(0);
		pad.setPrice(carriage);
		pad.setTitle("配送费");
		this.data = data;
		this.data.add(pad);
	}

	protected static ViewHolder view2Holder(View view) {

		return new DishViewHolder(view);
	}

	protected static void bindView(ViewHolder holder, DishOutData info) {
		final DishViewHolder dishHolder = (DishViewHolder) holder;
		dishHolder.titleView.setText(info.getTitle());
		// Example: price "12" with count 2 prints "¥12×2"; a count of 0 or less prints "¥12".
		if (info.getNum() > 0) {
			dishHolder.priceView.setText(String.format("¥%s×%d", info.getPrice(), info
					.getNum()));
		} else {
			dishHolder.priceView.setText(String.format("¥%s", info.getPrice()));
		}
	}

	static class DishViewHolder extends ViewHolder {
		TextView titleView;
		TextView priceView;

		public DishViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.dish_title);
			priceView = (TextView) view.findViewById(R.id.dish_price);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created only with a new row view; a recycled view already carries one in
		// its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(TaoApplication.context)
					.inflate(2130903094, null);
			convertView.setTag(view2Holder(convertView));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		bindView(holder, data.get(position));

		return convertView;
	}

}
