/*
 * Serializable bean with getters and setters. canPay is a String rather than a boolean.
 * securityPay reads false when never set. Both lists are stored and returned as the same objects.
 */
package com.taobao.ecoupon.business;

import java.util.List;

/** The answer of doPay. */
public class TbConfirmOrderOutData implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private String alipayUrl;
	private String canPay;
	private String reason;
	/**
	 * orderIds and orderOutIds are separate lists, each null until set.
	 */
	private List<String> orderIds;
	private List<String> orderOutIds;
	/**
	 * Primitive, so false when the field was never set.
	 */
	private boolean securityPay;
	private String price;

	public String getAlipayUrl() {
		return alipayUrl;
	}

	public void setAlipayUrl(String alipayUrl) {
		this.alipayUrl = alipayUrl;
	}

	public String getCanPay() {
		return canPay;
	}

	public void setCanPay(String canPay) {
		this.canPay = canPay;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public List<String> getOrderIds() {
		return orderIds;
	}

	public void setOrderIds(List<String> orderIds) {
		this.orderIds = orderIds;
	}

	public List<String> getOrderOutIds() {
		return orderOutIds;
	}

	public void setOrderOutIds(List<String> orderOutIds) {
		this.orderOutIds = orderOutIds;
	}

	public boolean isSecurityPay() {
		return securityPay;
	}

	public void setSecurityPay(boolean securityPay) {
		this.securityPay = securityPay;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
