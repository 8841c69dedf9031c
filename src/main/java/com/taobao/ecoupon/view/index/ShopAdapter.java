/*
 * Binds shop list entries to grid cells, turning the raw shop fields into display text. getView
 * inflates the cell layout once per recycled view and caches a ShopHolder in its tag. bindView
 * then fills name, picture, rating, sales, minimum price, delivery time, speed, fee and the
 * consumed badge from one ShopListOutData. The list passed in is kept by reference, so the owner
 * can add to it and call notifyDataSetChanged to show new rows.
 */
package com.taobao.ecoupon.view.index;

import android.annotation.SuppressLint;
import android.taobao.chardet.StringUtils;
import android.taobao.datalogic.ViewHolder;
import android.taobao.imagebinder.ImageBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taobao.ecoupon.business.ShopListOutData;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AmountUtil;
import unnamed.FormatUtil;

public class ShopAdapter extends BaseAdapter {
	/**
	 * The initializer is overwritten by the constructor argument, so the adapter always works on
	 * the caller's list.
	 */
	private List<ShopListOutData> data = new ArrayList<ShopListOutData>();
	private ImageBinder mBinder;
	
	public ShopAdapter(List<ShopListOutData> data, ImageBinder binder) {
		this.data = data;
		this.mBinder = binder;
	}
	
	protected static ViewHolder view2Holder(View view) {
		return new ShopHolder(view);
	}
	
	protected void bindView(ViewHolder holder, ShopListOutData item) {
		ShopHolder realHolder = (ShopHolder) holder;
		realHolder.nameView.setText(item.getStoreName());
		// A false result from the binder leaves the default store picture in place, so a recycled
		// cell does not keep the previous shop's image.
		if (!mBinder.setImageDrawable(item.getPictureUrl(), realHolder.pictureView)) {
			realHolder.pictureView.setImageResource(R.drawable.default_store);
		}
		realHolder.ratingBar.setRating(item.getServiceScore());
		StringBuilder salesText = new StringBuilder();
		// Counts below 10000 are shown as they are. Larger ones are divided by 10000 and suffixed
		// with the ten-thousand character, so 25300 becomes formatCount(2.53) followed by that
		// character.
		if (item.getSalesCount() < 10000) {
			salesText.append(item.getSalesCount());
		} else {
			salesText.append(FormatUtil.formatCount(item.getSalesCount() / 10000d));
			salesText.append("万");
		}
		realHolder.salesView.setText(salesText.toString());
		realHolder.priceView.setText(FormatUtil.formatPrice(AmountUtil.toDouble(item
				.getMinAmount())) + "元");
		realHolder.deliveryTimeView.setText("配送时间：" + item.getDeliveryTime());
		// The badge shows only when the consumed flag is exactly the string "1"; null or any other
		// value hides it.
		if ("1".equals(item.getIsConsumed())) {
			realHolder.consumedView.setVisibility(View.VISIBLE);
		} else {
			realHolder.consumedView.setVisibility(View.GONE);
		}
		realHolder.deliverySpeedView.setText(item.getDeliverySpeed() + "分");
		StringBuilder feeText = new StringBuilder();
		feeText.append("配送费：");
		feeText.append(FormatUtil.formatPrice(AmountUtil.toDouble(item.getDeliveryAmount())) + "元");
		// An empty or unparseable full amount stays 0, and the free-delivery clause is added only
		// for a non-zero threshold; the clause repeats the original string, not the parsed number.
		double fullAmount = 0d;
		if (!StringUtils.isEmpty(item.getFullAmount())) {
			fullAmount = AmountUtil.toDouble(item.getFullAmount(), 0d);
		}
		if (!AmountUtil.isZero(fullAmount)) {
			feeText.append(String.format("，满%s元免配送费", item.getFullAmount()));
		}
		realHolder.deliveryFeeView.setText(feeText.toString());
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
		// Ids are just positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the application context and no parent, so the root's layout params
			// from XML are not applied by the inflater.
			convertView = LayoutInflater.from(TaoApplication.context).inflate(
					R.layout.tv_shop_list_item, null);
			convertView.setTag(view2Holder(convertView));
		}
		bindView((ViewHolder) convertView.getTag(), data.get(position));
		return convertView;
	}
	
	static class ShopHolder extends ViewHolder {
		RoundCornerImageView pictureView;
		TextView nameView, deliverySpeedView, salesView, priceView, deliveryFeeView, deliveryTimeView;
		RatingBar ratingBar;
		View consumedView;
		
		@SuppressLint("NewApi")
		public ShopHolder(View root) {
			pictureView = (RoundCornerImageView) root
					.findViewById(R.id.shop_picture);
			nameView = (TextView) root
					.findViewById(R.id.shop_name);
			ratingBar = (RatingBar) root
					.findViewById(R.id.shop_rating_bar);
			deliverySpeedView = (TextView) root
					.findViewById(R.id.deliveryspeed_indicator);
			salesView = (TextView) root
					.findViewById(R.id.sales_indicator);
			priceView = (TextView) root
					.findViewById(R.id.meal_fee);
			deliveryTimeView = (TextView) root
					.findViewById(R.id.deliverytime);
			consumedView = root
					.findViewById(R.id.consumed_indicator);
			deliveryFeeView = (TextView) root
					.findViewById(R.id.delivery_fee);
		}
	}
}
