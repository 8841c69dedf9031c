/*
 * Holds one banner's display data and keeps a single banner in shared preferences as fastjson
 * JSON. The storage key is a static resource string read once, when the class is initialized, so
 * TaoApplication.context must already be set by then. The key does not depend on the logged-in
 * user, so each setStoredBanner overwrites the previous banner for everyone. The same preferences
 * file name resource is used as for the delivery address. Unlike the address methods, these static
 * methods are not synchronized.
 */
package com.taobao.ecoupon.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.taobao.common.i.IMTOPDataObject;

import com.alibaba.fastjson.JSON;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import org.json.JSONObject;

public class Banner implements IMTOPDataObject{
    
    /**
     * Read during class initialization; if the context is null at that moment, class
     * initialization fails and the class cannot be used.
     */
    static String key = TaoApplication.context.getString(R.string.save_banner_name_keyname);
	/**
	 * Text fields default to null, so callers must check the getters' results.
	 */
	private String actionLink;
	private String title;
	private String cityList;
	private String bannerType;
	private String imageLink;
	private String orderNum;
	private String attribute;
	private String needLogin;
	private String startValidTime;
	private String endValidTime;
	private String secondLink;
	
	private int id;
	private int hasShow;
	
	private int mResource;
	
	
	
	/**
	 * Returns null when no banner is stored: the "" default makes the JSONObject constructor
	 * throw, and the exception is caught. Malformed stored text also gives null.
	 */
	public static Banner getStoredBanner(){
        String jsonCard = null;
        JSONObject json;
        Banner info = null;
        try {
            SharedPreferences shared = TaoApplication.context.getSharedPreferences(TaoApplication.context.getString(R.string.save_city_pref),
                    Activity.MODE_PRIVATE);
            jsonCard = shared.getString(key, "");
            json = new JSONObject(jsonCard);
            info = JSON.parseObject(json.toString(), Banner.class);
        } catch (Exception e) {
        }
        return info;
    }
    
    public static void setStoredBanner(Banner info){
        SharedPreferences shared = TaoApplication.context.getSharedPreferences(TaoApplication.context.getString(R.string.save_city_pref),
                Activity.MODE_PRIVATE);
        Editor editor = shared.edit();
        // The whole object is written, including id, hasShow and mResource.
        editor.putString(key, JSON.toJSONString(info));
        editor.commit();
    }
	

	public int getHasShow() {
		return hasShow;
	}

	public void setHasShow(int hasShow) {
		this.hasShow = hasShow;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	


	/**
	 * The accessor keeps the m prefix, so JavaBeans-based serializers see the property as
	 * mResource.
	 */
	public int getmResource() {
		return mResource;
	}

	public void setmResource(int mResource) {
		this.mResource = mResource;
	}

	

	public String getActionLink() {
		return actionLink;
	}

	public String getTitle() {
		return title;
	}

	public String getCityList() {
		return cityList;
	}

	public String getBannerType() {
		return bannerType;
	}

	public String getImageLink() {
		return imageLink;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getNeedLogin() {
		return needLogin;
	}

	public String getStartValidTime() {
		return startValidTime;
	}

	public String getEndValidTime() {
		return endValidTime;
	}

	

	public String getSecondLink() {
		return secondLink;
	}

	

	public void setActionLink(String actionLink) {
		this.actionLink = actionLink;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCityList(String cityList) {
		this.cityList = cityList;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setNeedLogin(String needLogin) {
		this.needLogin = needLogin;
	}

	public void setStartValidTime(String startValidTime) {
		this.startValidTime = startValidTime;
	}

	public void setEndValidTime(String endValidTime) {
		this.endValidTime = endValidTime;
	}

	public void setSecondLink(String secondLink) {
		this.secondLink = secondLink;
	}

}
