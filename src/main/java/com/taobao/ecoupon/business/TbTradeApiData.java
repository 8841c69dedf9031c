package com.taobao.ecoupon.business;

import unnamed.ApiRequest2;

/** Request data of doPay. */
public class TbTradeApiData extends ApiRequest2 {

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
