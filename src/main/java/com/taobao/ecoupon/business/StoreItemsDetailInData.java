package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/**
 * 商家商品详情请求参数
 *
 */
public class StoreItemsDetailInData extends ApiInData{
	/**
	 * 本地商家编号
	 */
	private String localstoreId  = null;
	
	/**
	 * 搜索方式： 1-经纬度搜索 2-商家ID搜索
	 */
	private Integer            type             = null;
	
	/**
	 * 排序方式
	 */
	private String   orderby          = null;
	
	/**
	 * 搜索类型
	 */
	private Integer            shopType         = null;
	
	/**
	 * 外卖商家ID
	 */
	private String   takeoutShopId    = null;
	/**
	 * Request fields default to null; what an unset field means is left to ApiInData and the
	 * server.
	 */
	private String   flag  = null;
	/*************订房 begin**************/
	private String reserveAuctionId;
	private String reserveTime;
	
	
	
	/**
	 * 订房 预订的交易编号
	 */
	public String getReserveAuctionId() {
		return reserveAuctionId;
	}

	/**
	 * @param reserveAuctionId reserveAuctionId to set
	 */
	public void setReserveAuctionId(String reserveAuctionId) {
		this.reserveAuctionId = reserveAuctionId;
	}

	/**
	 * 订房 时间
	 */
	public String getReserveTime() {
		return reserveTime;
	}

	/**
	 * @param reserveTime reserveTime to set
	 */
	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	/*************订房 end**************/
	
	
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * @return localstoreId
	 */
	public String getLocalstoreId() {
		return localstoreId;
	}
	
	/**
	 * @return type
	 */
	public Integer getType() {
		return type;
	}
	
	/**
	 * @param localstoreId 要设置的 localstoreId
	 */
	public void setLocalstoreId(String localstoreId) {
		this.localstoreId = localstoreId;
	}
	
	/**
	 * @param type 要设置的 type
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * @return orderby
	 */
	public String getOrderby() {
		return orderby;
	}

	/**
	 * @param orderby 要设置的 orderby
	 */
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	/**
	 * @return shopType
	 */
	public Integer getShopType() {
		return shopType;
	}

	/**
	 * @param shopType 要设置的 shopType
	 */
	public void setShopType(Integer shopType) {
		this.shopType = shopType;
	}

	/**
	 * @return takeoutShopId
	 */
	public String getTakeoutShopId() {
		return takeoutShopId;
	}

	/**
	 * @param takeoutShopId 要设置的 takeoutShopId
	 */
	public void setTakeoutShopId(String takeoutShopId) {
		this.takeoutShopId = takeoutShopId;
	}

	
	
	
	
}
