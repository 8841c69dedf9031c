/*
 * Requests delivery dates or time slots for a shop and parses the reply into TimeSection values.
 * getDate and getTime fill a DeliveryDateTimeApiData and pass it to startRequest, tagged
 * T_GET_DATE or T_GET_TIME so the response handler can tell the two requests apart. parseResult is
 * static and works on the reply's JSON text.
 */
package com.taobao.ecoupon.business;

import android.app.Application;
import android.taobao.apirequest.ApiID;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequestBusiness;

/**
 * 获取配送日期和配送时段
 *
 */
public class DeliveryBusiness extends ApiRequestBusiness{
	public static final int T_GET_DATE = 1;
	public static final int T_GET_TIME = 2;
	private static String GET_DATE = "mtop.life.diandian.deliveryDate";
	private static String GET_TIME = "mtop.life.diandian.deliveryTime";
	public DeliveryBusiness(Application application) {
		super(application);
	}

	public ApiID getDate(String shopId){
		DeliveryDateTimeApiData apiData = new DeliveryDateTimeApiData();
		apiData.setAPI_NAME(GET_DATE);
		apiData.setVERSION("1.0");
		apiData.setShopId(shopId);
		apiData.setVersion("1.0");
		return startRequest(apiData, null, T_GET_DATE);
	}
	public ApiID getTime(String shopId,String date,int selectIndex){
		DeliveryDateTimeApiData apiData = new DeliveryDateTimeApiData();
		apiData.setAPI_NAME(GET_TIME);
		apiData.setVERSION("1.0");
		apiData.setShopId(shopId);
		apiData.setDate(date);
		apiData.setSelectIndex(selectIndex);
		return startRequest(apiData, null, T_GET_TIME);
	}
	
	/**
	 * Reads the "result" array, or "timeSection" if that is absent. Returns null for bad JSON, an
	 * empty object, or a reply with neither array.
	 */
	public static List<TimeSection> parseResult(String jsonStr){
		try {
			JSONObject obj = new JSONObject(jsonStr);
			if(obj != null && obj.length() > 0){
				JSONArray array = obj.optJSONArray("result");
				if(array == null){
					array = obj.optJSONArray("timeSection");
				}
				if(array != null){
					List<TimeSection> datas = new ArrayList<TimeSection>();
					for (int i = 0; i < array.length(); i++) {
						// A plain-string element has no JSON object, so item is null and reading
						// it throws. The catch then uses the string as both name and value, so
						// "11:30" becomes a section named and valued "11:30".
						try {
							JSONObject item = array.optJSONObject(i);
							String title = item.getString("title");
							String date = item.getString("date");
							datas.add(new TimeSection(title, date));
						} catch (Exception e) {
							String s = array.getString(i);
							datas.add(new TimeSection(s, s));
						}
					}
					return datas;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static class TimeSection{
		public String name;
		public String value;
		public TimeSection(String name,String value){
			this.name = name;
			this.value = value;
		}
		@Override
		public String toString() {
			return this.name;
		}
	}
}
