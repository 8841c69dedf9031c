/*
 * Request bean whose payType is an Integer with an int setter: null until set, never null
 * afterwards.
 */
package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/** Request data of doPay. */
public class TbTradeApiData extends ApiInData {

	private String orderId;
	private Integer payType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
