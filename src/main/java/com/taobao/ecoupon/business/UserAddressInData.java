package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/** Request data of the account's address list. */
public class UserAddressInData extends ApiInData {

	/**
	 * pagenum is a String, not a number, and is null until set.
	 */
	private String pagenum;

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}
}
