/*
 * Adapts a list of OrderOutData into fixed-width Gallery items. Each item shows the shop, order
 * id, title, price and a status badge whose text, text color and background come from the order's
 * status code. The sizes and colors are static and read from TaoApplication.context when the class
 * first loads, so that context must exist before the adapter is first used. The constructor keeps
 * the caller's list reference, so the caller's later changes show after notifyDataSetChanged.
 */
package com.taobao.ecoupon.view.order;

import android.taobao.datalogic.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.taobao.ecoupon.business.OrderOutData;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial empty list; a null argument makes getCount throw
	 * NullPointerException.
	 */
	private List<OrderOutData> data = new ArrayList<OrderOutData>();
	/**
	 * Read once at class load; width fixes each item's width in getView.
	 */
	static int width = TaoApplication.context.getResources()
			.getDimensionPixelSize(R.dimen.order_item_width);
	static int height = TaoApplication.context.getResources()
			.getDimensionPixelSize(R.dimen.order_item_height);
	static int textWhite = TaoApplication.context.getResources().getColor(
			R.color.DdtTextWhite);
	static int textBlack = TaoApplication.context.getResources().getColor(
			R.color.DdtTextBlack);

	/**
	 * Codes checked against getStatus in bindView. Only 1, 2 and 12 get their own label; every
	 * other code uses getStatusN.
	 */
	public static final int TAKEOUT_STATUS_WAITBUYER = 1;
	public static final int TAKEOUT_STATUS_WAITSELL = 2;
	public static final int TAKEOUT_STATUS_REFUND = 4;
	public static final int TAKEOUT_STATUS_SEND = 12;
	public static final int TAKEOUT_STATUS_COMPLETE = 21;
	public static final int TAKEOUT_STATUS_CLOSE = 20;
	public static final int TAKEOUT_STATUS_UNPAY_CLOSE = 22;
	public static final int TAKEOUT_STATUS_CLOSE_BY_ADMIN = 100;

	public OrderAdapter(List<OrderOutData> orders) {
		data = orders;
	}

	protected static ViewHolder view2Holder(View view) {
		return new OrderViewHolder(view);
	}

	protected static void bindView(ViewHolder viewHolder, OrderOutData info) {
		OrderViewHolder holder = (OrderViewHolder) viewHolder;
		holder.shopNameView.setText(info.getShopName());
		holder.orderIdView.setText("淘宝订单号 " + info.getOrderId());
		holder.titleView.setText(info.getTitle());
		holder.priceView.setText("￥" + info.getPrice());
		// Example: status 2 shows the awaiting-merchant label in black on yellow; status 21 falls
		// to the default branch with getStatusN text, also black on yellow.
		switch (info.getStatus()) {
		case TAKEOUT_STATUS_WAITBUYER:
			holder.statusView.setText("待付款");
			holder.statusView.setTextColor(textWhite);
			holder.statusView.setBackgroundResource(R.drawable.order_grey);
			break;
		case TAKEOUT_STATUS_WAITSELL:
			holder.statusView.setText("待商家接单");
			holder.statusView.setTextColor(textBlack);
			holder.statusView.setBackgroundResource(R.drawable.order_yellow);
			break;
		case TAKEOUT_STATUS_SEND:
			holder.statusView.setText("确认收货");
			holder.statusView.setTextColor(textWhite);
			holder.statusView.setBackgroundResource(R.drawable.order_grey);
			break;
		default:
			holder.statusView.setText(info.getStatusN());
			holder.statusView.setTextColor(textBlack);
			holder.statusView.setBackgroundResource(R.drawable.order_yellow);
			break;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(TaoApplication.context).inflate(
					R.layout.order_item, null);
			convertView.setTag(view2Holder(convertView));
			// Gallery.LayoutParams makes every item the fixed width, with its height wrapped to
			// content.
			convertView.setLayoutParams(new Gallery.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (data.size() >= position) {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			bindView(viewHolder, data.get(position));
		}
		return convertView;
	}

	/**
	 * Static holder that looks up the five text views once per inflated item.
	 */
	static class OrderViewHolder extends ViewHolder {
		TextView titleView;
		TextView statusView;
		TextView priceView;
		TextView shopNameView;
		TextView orderIdView;

		public OrderViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.orderTitle);
			shopNameView = (TextView) view
					.findViewById(R.id.orderShopName);
			priceView = (TextView) view.findViewById(R.id.orderPrice);
			statusView = (TextView) view.findViewById(R.id.orderStatus);
			orderIdView = (TextView) view.findViewById(R.id.orderId);
		}
	}
}
