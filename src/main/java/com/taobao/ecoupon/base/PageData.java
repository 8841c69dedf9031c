/*
 * Holds one page of results: the items, a total count that stays -1 until set, the raw JSON, a
 * time, an md5 string and an error code and text.
 */
package com.taobao.ecoupon.base;

import android.taobao.common.dataobject.ItemDataObject;

import java.io.Serializable;
import java.util.List;

public class PageData<T> implements Serializable {
	
	private static final long serialVersionUID = -34070935591992221L;
	
	public int totalnum = -1;
	public List<T> data = null;
	public String jsonData = "";
	public long time;
	public String md5Str;
	//错误代码
	public String errorCode;
	public String errStr;
	
	
	public ItemDataObject[] convertToItem(){
		ItemDataObject[] items = new ItemDataObject[data.size()];
		return items;
	}
}
