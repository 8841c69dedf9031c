/*
 * Plain request bean with getters and setters. isSeller, p and pz are Integer fields with int
 * setters, so each reads null until set and is never null afterwards. The String fields are stored
 * as given, null included.
 */
package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/** Request data of the order APIs (list, detail, close); each set field is a data key. */
public class OrderInData extends ApiInData {

	/**
	 * orderId and oid are two separate fields, set and read independently.
	 */
	private String orderId;
	private String oid;
	private Integer isSeller;
	private String reason;
	private String type;
	private String status;
	/**
	 * Integer, so null until setP is called.
	 */
	private Integer p;
	private Integer pz;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public Integer getIsSeller() {
		return isSeller;
	}

	public void setIsSeller(int isSeller) {
		this.isSeller = isSeller;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}

	public Integer getPz() {
		return pz;
	}

	public void setPz(int pz) {
		this.pz = pz;
	}
}
