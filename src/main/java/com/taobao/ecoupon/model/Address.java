/*
 * Holds one address record and persists a single delivery address per logged-in nick in shared
 * preferences. The three static methods build the same key by appending the current login nick to
 * a resource string, and they open the same preferences file, so storing, reading and clearing all
 * address one entry. The address is saved as fastjson JSON of the whole object and read back
 * through fastjson. Because the methods are synchronized static, calls on the class lock run one
 * at a time.
 */
package com.taobao.ecoupon.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.taobao.chardet.StringUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.login.Login;
import com.yunos.dd.R;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.ParseUtil;

public class Address implements Serializable {

	private static final long serialVersionUID = -7370680153236196910L;
	/**
	 * String fields start as "" rather than null, so their getters return non-null until a setter
	 * passes null.
	 */
	private String id="";
	private String userId="";
	private String name="";
	private String citycode="";
	private String cityName="";
	private String address="";
	private String mobile="";
	/**
	 * Kept as text; isDefaulted treats only exactly "1" as true, so "true", "0" and "" all read as
	 * false.
	 */
	private String defaulted="";
	private double posx;
	private double posy;
	private long createTime;
	private long modifyTime;
	
	private int confidence; //准确度系数
	
	public synchronized static void setDeliveryAddress(Address info){
        String diandianNick = TaoApplication.context.getString(R.string.save_delivery_name_keyname);
        String tbNick = Login.getInstance(null).getNick();
        // Each nick gets its own entry; a null nick is appended as the text "null", so all such
        // calls share one key.
        String key = new StringBuilder(diandianNick).append(tbNick).toString();
        SharedPreferences shared = TaoApplication.context.getSharedPreferences(TaoApplication.context.getString(R.string.save_city_pref),
                Activity.MODE_PRIVATE);
        Editor editor = shared.edit();
        editor.putString(key, JSON.toJSONString(info));
        // commit writes synchronously, so a getDeliveryAddress call right after sees the new
        // value.
        editor.commit();
    }
    
    /**
     * Returns null when nothing is stored, the stored text is empty, or parsing fails, because
     * every exception is swallowed.
     */
    public synchronized static Address getDeliveryAddress(){
        String diandianNick = TaoApplication.context.getString(R.string.save_delivery_name_keyname);
        String tbNick = Login.getInstance(null).getNick();
        String key = new StringBuilder(diandianNick).append(tbNick).toString();
        SharedPreferences shared = TaoApplication.context.getSharedPreferences(TaoApplication.context.getString(R.string.save_city_pref),
                Activity.MODE_PRIVATE);
        String jsonCard = null;
        JSONObject json;
        Address info = null;
        try {
            jsonCard = shared.getString(key, "");
            if (!StringUtils.isEmpty(jsonCard)) {
                // Parsing first with org.json makes text that is not a JSON object throw, which
                // ends in a null result.
                json = new JSONObject(jsonCard);
                info = JSON.parseObject(json.toString(), Address.class);
            }
        } catch (Exception e) {
        }
        return info;
    }
    
    public synchronized static void clearDeliveryAddress(){
        String diandianNick = TaoApplication.context.getString(R.string.save_delivery_name_keyname);
        String tbNick = Login.getInstance(null).getNick();
        String key = new StringBuilder(diandianNick).append(tbNick).toString();
        SharedPreferences shared = TaoApplication.context.getSharedPreferences(TaoApplication.context.getString(R.string.save_city_pref),
                Activity.MODE_PRIVATE);
        Editor editor = shared.edit();
        // On Android, putting a null string removes the key, so a later read gets the "" default
        // and returns null.
        editor.putString(key, null);
        editor.commit();
    }
    

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getCitycode() {
		return citycode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isDefaulted() {
		return "1".equals(defaulted);
	}

	/**
	 * Autoboxes the primitive, so the result is never null; unset positions read as 0.0.
	 */
	public Double getPosx() {
		return posx;
	}

	public Double getPosy() {
		return posy;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setDefaulted(String defaulted) {
		this.defaulted = defaulted;
	}

	/**
	 * Takes text and stores it as a double through ParseUtil, while the getter returns a Double.
	 */
	public void setPosx(String posx) {
		this.posx = ParseUtil.parseDouble(posx);
	}

	public void setPosy(String posy) {
		this.posy = ParseUtil.parseDouble(posy);
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getConfidence() {
		return confidence;
	}

	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}

	
}
