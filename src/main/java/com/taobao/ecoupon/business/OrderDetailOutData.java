/*
 * Serializable bean of an order's detail with getters and setters. The int and long fields read 0
 * when never set, and the String and List fields read null. The menu list holds DishOutData items,
 * which are Serializable themselves, so the whole detail can be serialized as long as the list
 * implementation is too.
 */
package com.taobao.ecoupon.business;

import java.util.List;

/** An order's detail. */
public class OrderDetailOutData implements java.io.Serializable {

	/**
	 * Fixed serialization version, shared in form with the other output beans.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String who;
	private String tell;
	private String addr;
	/**
	 * delivB and delivE are longs, set and returned unchanged.
	 */
	private long delivB;
	private long delivE;
	private String shop;
	private String phone;
	private String total;
	private String carriage;
	/**
	 * Stored and returned as the same list object, so changes made through the getter's result
	 * show in this bean.
	 */
	private List<DishOutData> menuList;
	/**
	 * status is an int code, kept apart from the text in statusN. Neither is checked against the
	 * other.
	 */
	private int status;
	private String statusN;
	private int payType;
	/**
	 * A long that reads 0 when never set.
	 */
	private long endSeconds;
	private String alipay;
	private String seller;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public String getTell() {
		return tell;
	}

	public void setTell(String tell) {
		this.tell = tell;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public long getDelivB() {
		return delivB;
	}

	public void setDelivB(long delivB) {
		this.delivB = delivB;
	}

	public long getDelivE() {
		return delivE;
	}

	public void setDelivE(long delivE) {
		this.delivE = delivE;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCarriage() {
		return carriage;
	}

	public void setCarriage(String carriage) {
		this.carriage = carriage;
	}

	/**
	 * Returns the stored list itself, or null when setMenuList was never called.
	 */
	public List<DishOutData> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<DishOutData> menuList) {
		this.menuList = menuList;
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

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public long getEndSeconds() {
		return endSeconds;
	}

	public void setEndSeconds(long endSeconds) {
		this.endSeconds = endSeconds;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}
}
