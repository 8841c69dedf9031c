/*
 * Holds one store's detail: the dine-in store and takeout shop names and statuses, dish
 * categories, contact, position and takeout minimum, filled through setters. Several setters are
 * named differently from the getters they feed. setPosx and setPosy fill longitude and latitude.
 * setTakeoutShopTele writes the same mobile field as setMobile, so whichever is called last wins.
 */
package com.taobao.ecoupon.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;

public class StoreItemsDetailOutData {
	/**
	 * Defaults to 5 until setServeType is called; both status fields default to 0.
	 */
	private int serveType = 5;
	private String discountDesc;
	private String storeName;
	private String takeoutShopName;
	private List<DishCategory> cateItems;
	private int localstoreStatus = 0;
	private int takeoutShopStatus = 0;
	private String notice;
	private String takeoutMinimumAmount;
	private String mobile;
	private String address;
	private Double longitude;
	private Double latitude;
	private String resDiscountDesc;
	private String reserveLowMoney;

	public String getResDiscountDesc() {
		return resDiscountDesc;
	}

	public void setResDiscountDesc(String resDiscountDesc) {
		this.resDiscountDesc = resDiscountDesc;
	}

	public String getReserveLowMoney() {
		return reserveLowMoney;
	}

	public void setReserveLowMoney(String reserveLowMoney) {
		this.reserveLowMoney = reserveLowMoney;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTakeoutShopTele(String tele) {
		this.mobile = tele;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setPosx(Double posx) {
		this.longitude = posx;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setPosy(Double posy) {
		this.latitude = posy;
	}

	public void setServeType(int serveType) {
		this.serveType = serveType;
	}

	public int getServeType() {
		return serveType;
	}

	public void setDiscountDesc(String discountDesc) {
		this.discountDesc = discountDesc;
	}

	public String getDiscountDesc() {
		return discountDesc;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setTakeoutShopName(String takeoutShopName) {
		this.takeoutShopName = takeoutShopName;
	}

	public String getTakeoutShopName() {
		return takeoutShopName;
	}

	public void setCateItems(List<DishCategory> cateItems) {
		this.cateItems = cateItems;
	}

	public List<DishCategory> getCateList() {
		return cateItems;
	}

	public void setLocalstoreStatus(int localstoreStatus) {
		this.localstoreStatus = localstoreStatus;
	}

	public int getLocalStoreStatus() {
		return localstoreStatus;
	}

	public void setTakeoutShopStatus(int takeoutShopStatus) {
		this.takeoutShopStatus = takeoutShopStatus;
	}

	public int getTakeoutShopStatus() {
		return takeoutShopStatus;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setTakeoutMinimumAmount(String takeoutMinimumAmount) {
		this.takeoutMinimumAmount = takeoutMinimumAmount;
	}

	public String getTakeoutMinimumAmount() {
		return takeoutMinimumAmount;
	}
	
	public double getTakeoutMinPrice() {
		// Example: "15.5" gives 15.5. Null, empty or non-numeric text gives 0; for non-numeric
		// text the parse exception is caught and printed.
		if (!TextUtils.isEmpty(takeoutMinimumAmount)) {
			try {
				BigDecimal bd = new BigDecimal(takeoutMinimumAmount);
				return bd.doubleValue();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}
}
