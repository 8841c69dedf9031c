/*
 * Plain request bean with getters and setters. Each Integer field has an int setter, so it reads
 * null until that setter runs and is never null afterwards. This lets a caller tell an unset value
 * from 0.
 */
package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/** Request data of optionCart: query (option 0) or submit (option 2) a cart; each set field is a data key. */
public class OptionCartInData extends ApiInData {

	/**
	 * Integer rather than int, so a field never set reads back as null.
	 */
	private Integer platform;
	/**
	 * Holds the int passed to setOption boxed. The getter returns null before any setOption call.
	 */
	private Integer option;
	private Integer bizLine;
	private String storeId;
	private String info;
	private String note;
	private String phone;
	private Integer customerCount;
	/**
	 * timestamp and time are kept as the caller's strings, with no parsing or checking here.
	 */
	private String timestamp;
	private String addressId;
	private String time;
	/**
	 * Like the other Integer fields, payType is null until setPayType is called.
	 */
	private Integer payType;

	public Integer getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public Integer getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public Integer getBizLine() {
		return bizLine;
	}

	public void setBizLine(int bizLine) {
		this.bizLine = bizLine;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(int customerCount) {
		this.customerCount = customerCount;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
