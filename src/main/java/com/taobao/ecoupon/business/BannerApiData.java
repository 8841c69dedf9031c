package com.taobao.ecoupon.business;

import unnamed.ApiInData;

/**
 * @Description:Banner业务参数类
 */
public class BannerApiData extends ApiInData{
	
	/**
	 * Request parameters for the banner call; all fields start as null until set.
	 */
	private String bannerType;
	
	/**
	 * client_version
	 */
	private String clientVersion;
	
	/**
	 * 用户所在城市
	 */
	private Integer gpsCity;
	
	/**
	 * 搜索城市
	 */
	private Integer useCity;

	/**
	 * @return clientVersion
	 */
	public String getClientVersion() {
		return clientVersion;
	}

	/**
	 * @param clientVersion 要设置的 clientVersion
	 */
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * @return gpsCity
	 */
	public Integer getGpsCity() {
		return gpsCity;
	}

	/**
	 * @return useCity
	 */
	public Integer getUseCity() {
		return useCity;
	}

	/**
	 * @param gpsCity 要设置的 gpsCity
	 */
	public void setGpsCity(Integer gpsCity) {
		this.gpsCity = gpsCity;
	}

	/**
	 * @param useCity 要设置的 useCity
	 */
	public void setUseCity(Integer useCity) {
		this.useCity = useCity;
	}

	/**
	 * @return the bannerType
	 */
	public String getBannerType() {
		return bannerType;
	}

	/**
	 * @param bannerType the bannerType to set
	 */
	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}
}
