/*
 * Serializable dish bean: title and price kept as strings, and an int count that is 0 when never
 * set.
 */
package com.taobao.ecoupon.business;

/** One dish of an order's detail. */
public class DishOutData implements java.io.Serializable {

	/**
	 * Fixed serialization version, so serialized copies stay readable while the fields keep
	 * compatible types.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String price;
	private int num;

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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
