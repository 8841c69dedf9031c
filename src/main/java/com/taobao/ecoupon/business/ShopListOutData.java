/*
 * Holds one shop from a list result, plus helpers that turn its raw numbers into display text and
 * booleans. Most members are plain getters and setters. The derived members are getDistanceText,
 * getLowPriceText and getOriginalPriceText, the tests on the flags bit field, and the 0/1 integer
 * fields exposed as booleans. setDiscount also computes originalPrice from couponPrice, so the
 * order of setter calls matters.
 */
package com.taobao.ecoupon.business;

import android.taobao.common.i.IMTOPDataObject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 商家列表项实体
 *
 */
public class ShopListOutData implements IMTOPDataObject, Serializable {
	private static final long serialVersionUID = -7606371646131609793L;
	// 商家编号
	private String storeId;
	// 地址
	private String address;
	// 商家名称
	private String storeName;
	// 经度
	private String posx;
	// 纬度
	private String posy;
	// 距离
	private double distance;
	// 交易号
	private String auctionId;
	// 优惠券个数
	private int couponCount;
	// 优惠券最低价
	private float couponPrice;
	//套餐原价
	private float originalPrice;
	// 图片地址
	private String pictureUrl;
	// 一级类目
	private int mainCategoryId;
	// 标题 分若干个分类
	private String itemTitle;
	// 折扣数
	private float discount;
	// 折扣信息
	private String discountInfo;
	// 月售量
	private int monthQuantity;
	// 评分
	private float score;
	// 电话
	private String phone;
	// 人均消费
	private double perConsumptionPrice;
	// 商家营业状态
	private int status;
	// 以bit标识特定flag
	private int flags;
	// 是否支持外卖
	private int supportTakeout;
	// 是否支持下单
	private int supportOrderStatus;
	// 品牌图片
	private String brandPicture;
	private int salesCount;//销量
	/**
	 * These string fields start empty rather than null, so their getters return "" until a setter
	 * runs.
	 */
	private String takeoutShopId = "";//外卖店铺id
	private String deliveryTime = "";//配送时间
	private String minAmount = "";//起送价
	private String deliveryAmount = "";//外卖配送费
	private int takeoutShopCount;//标记是否有外卖
	/**
	 * 搜索结果商家名称
	 */
	private String name;
	/**推荐字段，1:推荐、2普通店铺*/
	private int isRecommend;
	/**正在闪购,单店标识；1是，0否*/
	private int isSales;
	/** 服务提供类型：0：中台服务和3：订房(优惠券) */
	private int serviceType = 0;
	/**此店铺外卖免配送费金额，为0时表示没有此活动*/
	private String fullAmount = null;
	/**是否免费配送*/
	private String isFree = "0";
	/**是否休息中*/
	private String isBusy = "0";
	/**是否到店消费过*/
	private String isConsumed = "0";
	private float serviceScore;//服务评分
	public float getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(float serviceScore) {
		this.serviceScore = serviceScore;
	}

	public String getIsConsumed() {
		return isConsumed;
	}

	public void setIsConsumed(String isConsumed) {
		this.isConsumed = isConsumed;
	}

	public String getOriginalPriceText() {
		// Two decimals with Locale.CHINA, so an originalPrice of 50 gives "50.00". It stays 0.00
		// unless setDiscount has computed it.
		return String.format(Locale.CHINA, "%.2f", originalPrice);
	}

	private float deliverySpeed = 0;//配送速度
	public float getDeliverySpeed() {
		return deliverySpeed;
	}

	public void setDeliverySpeed(float deliverySpeed) {
		this.deliverySpeed = deliverySpeed;
	}

	/**
	 * Returns the raw string, which is "0" until set.
	 */
	public String getIsFree() {
		return isFree;
	}

	public String getIsBusy() {
		return isBusy;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public void setIsBusy(String isBusy) {
		this.isBusy = isBusy;
	}

	public String getFullAmount() {
		return fullAmount;
	}

	public void setFullAmount(String fullAmount) {
		this.fullAmount = fullAmount;
	}

	private String activityInfo;// 限时特惠 12:00~14:00
	public String getActivityInfo() {
		return activityInfo;
	}
	public void setActivityInfo(String activityInfo) {
		this.activityInfo = activityInfo;
	}
	
	public String getDistanceText() {
		int distance = (int) this.distance;// 取整后距离(m)
		// Zero or negative gives empty text. Values under 1000 are shown in metres, so 800 gives
		// "800 米".
		if (distance <= 0) {
			return "";
		} else if (distance < 1000) {
			return Integer.valueOf(distance).toString() + " 米";
		} else {
			// Kilometres keep one decimal only when the fractional part exceeds 0.1. 1500 gives
			// 1.5 − 1 = 0.5, so "1.5 千米"; 2050 gives 0.05, so "2 千米".
			if (distance / 1000f - (int) (distance / 1000F) > 0.1) {
				return String.format("%.1f", (distance / 1000F)) + " 千米";
			} else {
				return String.valueOf((int) (distance / 1000F)) + " 千米";
			}
		}
	}

	public String getLowPriceText() {
		StringBuilder sb = new StringBuilder();
		// The pattern ##0.00 forces two decimals and at least one integer digit, so a couponPrice
		// of 12.5 gives "￥12.50" and 0.5 gives "￥0.50".
		DecimalFormat dft = new DecimalFormat("##0.00");
		String couponPriceForText = dft.format(couponPrice);

		sb.append("￥");
		sb.append(couponPriceForText);
		if (couponCount > 1) {
			sb.append("");
		}
		return sb.toString();
	}

	public String getStoreId() {
		return storeId;
	}

	public String getAddress() {
		return address;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getPosx() {
		return posx;
	}

	public String getPosy() {
		return posy;
	}

	public int getDistance() {
		// Whole metres, because setDistance has already truncated the fraction.
		return (int) distance;
	}

	public String getAuctionId() {
		return auctionId;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public float getCouponPrice() {
		return couponPrice;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public int getMainCategoryId() {
		return mainCategoryId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	/**
	 * Returns the scaled value after setDiscount has divided by 10, such as 0.8, not the 8 that
	 * was passed in.
	 */
	public float getDiscount() {
		return discount;
	}

	public String getDiscountInfo() {
		return discountInfo;
	}

	public int getMonthQuantity() {
		return monthQuantity;
	}

	public float getScore() {
		return score;
	}

	public String getPhone() {
		return phone;
	}

	public double getPerConsumptionPrice() {
		return perConsumptionPrice;
	}

	public int getStatus() {
		return status;
	}

	public int getFlags() {
		return flags;
	}

	public boolean isSupportDelivery() {
		// Only the value 1 means supported; 0 and any other value give false.
		return supportTakeout == 1;
	}

	public boolean isSupportOrder() {
		// Follows the same rule, where only 1 counts, but reads supportOrderStatus.
		return supportOrderStatus == 1;
	}

	public boolean isSupportPay() {
		// Each flag test masks one bit of flags. For example, flags 0x3000 makes isSupportPay and
		// isSupportQuan true and hasActivity false.
		return (flags & 0x1000) == 0x1000;
	}

	public boolean isSupportQuan() {
		return (flags & 0x2000) == 0x2000;
	}

	public boolean hasActivity() {
		return (flags & 0x400) == 0x400;
	}

	public boolean isSupportReserve() {
		return (flags & 0x8000) == 0x8000;
	}

	public String getBrandPicture() {
		return brandPicture;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setPosx(String posx) {
		this.posx = posx;
	}

	public void setPosy(String posy) {
		this.posy = posy;
	}

	public void setDistance(double distance) {
		// Truncates toward zero before storing, so 1234.9 becomes 1234.0 and every distance getter
		// sees whole metres.
		this.distance = (int) distance;
	}

	public void setAuctionId(String auctionId) {
		this.auctionId = auctionId;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}

	public void setCouponPrice(float couponPrice) {
		this.couponPrice = couponPrice;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setMainCategoryId(int mainCategoryId) {
		this.mainCategoryId = mainCategoryId;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	/**
	 * couponPrice must be set before this call, because originalPrice is derived from its current
	 * value. A zero or NaN discount is stored as given and leaves originalPrice unchanged.
	 */
	public void setDiscount(float discount) {
		this.discount = discount;
		//计算原价
		if(!Float.isNaN(this.discount) && this.discount != 0.0f){
			// The discount is given in tenths, so 8 becomes 0.8. originalPrice = couponPrice /
			// 0.8, so a couponPrice of 40 gives 50.
			this.discount /= 10.0f;
			originalPrice = (float) (couponPrice / this.discount);
		}
	}

	public void setDiscountInfo(String discountInfo) {
		this.discountInfo = discountInfo;
	}

	public void setMonthQuantity(int monthQuantity) {
		this.monthQuantity = monthQuantity;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPerConsumptionPrice(double perConsumptionPrice) {
		this.perConsumptionPrice = perConsumptionPrice;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setSupportTakeout(int supportTakeout) {
		// Stores the raw integer, which isSupportDelivery reads; only 1 turns delivery on.
		this.supportTakeout = supportTakeout;
	}

	public void setSupportOrderStatus(int supportOrderStatus) {
		this.supportOrderStatus = supportOrderStatus;
	}

	public void setBrandPicture(String brandPicture) {
		this.brandPicture = brandPicture;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public String getTakeoutShopId() {
		return takeoutShopId;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getDeliveryAmount() {
		return deliveryAmount;
	}

	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}

	public void setTakeoutShopId(String takeoutShopId) {
		this.takeoutShopId = takeoutShopId;
	}
	
	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

	public void setDeliveryAmount(String deliveryAmount) {
		this.deliveryAmount = deliveryAmount;
	}

	public int getTakeoutShopCount() {
		return takeoutShopCount;
	}

	public void setTakeoutShopCount(int takeoutShopCount) {
		this.takeoutShopCount = takeoutShopCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsRecommend() {
		// Only 1 gives true; every other value, including the default 0, gives false.
		return (isRecommend == 1);
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public boolean getIsSales() {
		// Only 1 gives true; the default 0 gives false.
		return (isSales == 1);
	}

	public void setIsSales(int isSales) {
		this.isSales = isSales;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

}
