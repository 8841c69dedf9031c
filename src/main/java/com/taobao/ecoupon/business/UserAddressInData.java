package com.taobao.ecoupon.business;

import unnamed.ApiRequest2;

/** Request data of the account's address list. */
public class UserAddressInData extends ApiRequest2 {

	private String pagenum;

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}
}
