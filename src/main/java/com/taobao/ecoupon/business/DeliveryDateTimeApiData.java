/*
 * Plain request bean with getters and setters. selectIndex is an Integer with an int setter, so it
 * stays null until set and an unset index differs from 0.
 */
package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/** Request data of deliveryDate and deliveryTime. */
public class DeliveryDateTimeApiData extends ApiInData {

	private String shopId;
	private String date;
	private Integer selectIndex;
	private String version;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Integer getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
