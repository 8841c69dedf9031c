/*
 * Serializable bean of one order-list row. status reads 0 and the String fields read null when
 * never set.
 */
package com.taobao.ecoupon.business;

/** One order of the order list. */
public class OrderOutData implements java.io.Serializable {

	/**
	 * Fixed serialization version, so serialized copies stay readable while the fields keep
	 * compatible types.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String shopName;
	private String title;
	private String price;
	/**
	 * An int code shown beside the text in statusN. The two are set separately.
	 */
	private int status;
	private String statusN;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusN() {
		return statusN;
	}

	public void setStatusN(String statusN) {
		this.statusN = statusN;
	}
}
