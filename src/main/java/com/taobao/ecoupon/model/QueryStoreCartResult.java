/*
 * Represents one store cart query response, and instances come only from createFromJson. That
 * method reads the JSON fields with defaults, joins the required-category names, and builds the
 * ump lines and the cart rows. Any exception while parsing makes it print the trace and return
 * null, so callers must check for null. Order totals are kept as strings in fen and turned into
 * yuan each time they are read.
 */
package com.taobao.ecoupon.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NumberParser;

public class QueryStoreCartResult {
	// 就餐人数
	private int peopleNum;
	// 就餐日期
	private long datingTime;
	// 度量（菜品数目/菜品分类数目）
	private int mItemCount;
	// 订单总金额
	private String price;
	// 订单总金额(优惠前)
	private String priceOrig;
	// 备注
	private String note;
	// 购物车菜
	private List<CartViewItem> cartViewList;
	// ump列表
	private List<String> umpList;
	/**
	 * Cache filled on the first getUmpListString call that finds usable entries.
	 */
	private String umpListString;
	// ump 店家描述
	private String umpShopDes;
	@Deprecated
	private String deliveryAmount;
	// 起送点，配送费信息
	private String deliveryPrice;
	// 本地订单起送点
	private String minimumAmount;

	// 外卖相关信息
	private String shopId;

	private String shopName;

	private String sellerPhone;

	private boolean supportCod;
	
	private String targetOrderId;
	// 本地门店名称
	private String storeName;

	private String requireCatName;

	// 外卖身份和手机号
	private String reserveName;

	private String reservePhone;

	private String resDiscountDesc;

	public String getResDiscountDesc() {
		return resDiscountDesc;
	}

	public String getReserveName() {
		return reserveName;
	}

	public String getReservePhone() {
		return reservePhone;
	}

	public boolean isAppendable() {
		// A missing, empty or "0" orderExtraId means there is no existing order to add to.
		if (!TextUtils.isEmpty(targetOrderId)
				&& !"0".equals(targetOrderId)) {
			return true;
		} else {
			return false;
		}
	}

	public String getTargetOrderId() {
		return targetOrderId;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Autoboxed from an int, so it is never null.
	 */
	public Integer getPeopleNum() {
		return peopleNum;
	}

	public long getDatingTime() {
		return datingTime;
	}

	public int getItemCount() {
		return mItemCount;
	}

	// 单位是分
	public String getPrice() {
		// price must be numeric text; otherwise this throws NumberFormatException. Dividing by 100
		// always ends, so the exact divide cannot fail: "1250" gives "12.5".
		BigDecimal priceBigDec = new BigDecimal(price);
		BigDecimal priceYuan = priceBigDec.divide(new BigDecimal("100"));
		return priceYuan.toString();
	}

	public String getPriceOrig() {
		BigDecimal priceBigDec = new BigDecimal(priceOrig);
		BigDecimal priceYuan = priceBigDec.divide(new BigDecimal("100"));
		return priceYuan.toString();
	}

	public List<CartViewItem> getCartViewList() {
		return cartViewList;
	}

	public List<String> getUmpList() {
		return umpList;
	}

	public String getUmpListString() {
		// Each non-empty entry is followed by '\n': ["A", "", "B"] gives "A\nB\n".
		if (!TextUtils.isEmpty(umpListString)) {
			return umpListString;
		} else if (umpList != null && !umpList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < umpList.size(); ++i) {
				String umpItem = umpList.get(i);
				if (!TextUtils.isEmpty(umpItem)) {
					sb.append(umpItem);
					sb.append('\n');
				}
			}
			umpListString = sb.toString();
			return umpListString;
		} else {
			return "";
		}
	}

	public String getUmpShopDes() {
		return umpShopDes;
	}

	@Deprecated
	public String getDeliveryAmount() {
		return deliveryAmount;
	}

	public String getDeliveryPrice() {
		return deliveryPrice;
	}

	public int getmItemCount() {
		return mItemCount;
	}

	public String getMinimumAmount() {
		return minimumAmount;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getSellerPhone() {
		return sellerPhone;
	}

	public boolean isSupportCod() {
		return supportCod;
	}

	public String getRequireCatName() {
		return requireCatName;
	}

	public static QueryStoreCartResult createFromJson(JSONObject json) {
		try {
			QueryStoreCartResult result = new QueryStoreCartResult();
			// 就餐人数
			result.peopleNum = NumberParser.parseInt(
					json.optString("peopleNum", "1"), 1);
			// 订单总金额
			result.price = json.optString("realPrice", "0");
			result.priceOrig = json.optString("price", "0");
			// 备注
			result.note = json.optString("note");

			// Unlike the opt calls, getString throws when itemNum is missing, so the whole parse
			// returns null.
			result.mItemCount = NumberParser.parseInt(
					json.getString("itemNum"), 0);
			result.umpShopDes = json.optString("umpShopDes", "");

			result.deliveryAmount = json.optString("deliveryAmount");
			result.deliveryPrice = json.optString("deliveryPrice");
			result.minimumAmount = json.optString("minimumAmount");
			result.shopId = json.optString("shopId");
			result.shopName = json.optString("shopName");
			result.storeName = json.optString("localstoreName");
			result.sellerPhone = json.optString("sellerPhone");
			// Any value parsed above zero counts as supporting cash on delivery; "0", or a missing
			// key with its "0" default, does not.
			result.supportCod = NumberParser.parseInt(
					json.optString("supportCod", "0"), 0) > 0;

			// parse targetOrderId
			result.targetOrderId = json.optString("orderExtraId");

			result.reserveName = json.optString("tbDefaultName");

			result.reservePhone = json.optString("tbDefaultPhone");
			result.resDiscountDesc = json.optString("resDiscountDesc");

			// 格式为 id:名称;id:名称，取出名称并以逗号连接
			String requreCatInfo = json.optString("requreCatInfo");
			// A single "id:name" entry has no ';' and gives just its name.
			if (!TextUtils.isEmpty(requreCatInfo)) {
				String[] catArray = requreCatInfo.split(";");
				StringBuilder catNames = new StringBuilder();
				for (int i = 0; i < catArray.length; ++i) {
					// Example: "3:Soup;5:Rice" gives "Soup,Rice". An entry with no ':' has index
					// -1 and is kept whole.
					int len = catArray[i].indexOf(':');
					String name = catArray[i].substring(len + 1);
					catNames.append(name);
					if (i < catArray.length - 1) {
						catNames.append(',');
					}
				}
				result.requireCatName = catNames.toString();
			}

			// parse ump
			JSONArray umpArray = json.optJSONArray("umpList");
			// A missing or empty array leaves umpList null instead of empty.
			if (umpArray != null && umpArray.length() > 0) {
				result.umpList = new ArrayList<String>();
				for (int i = 0; i < umpArray.length(); ++i) {
					result.umpList.add(umpArray.optString(i));
				}
			}
			// parse cartViewItems
			JSONArray cartViewItemArr = json.optJSONArray("cartViewList");
			if (cartViewItemArr != null && cartViewItemArr.length() > 0) {
				result.cartViewList = new ArrayList<CartViewItem>();
				for (int i = 0; i < cartViewItemArr.length(); ++i) {
					// A non-object entry throws here and discards the whole result. As with
					// umpList, a missing array leaves cartViewList null.
					result.cartViewList.add(CartViewItem
							.createFromJson(cartViewItemArr.getJSONObject(i)));
				}
			}

			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
