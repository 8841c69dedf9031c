/*
 * A menu dish that also serves as a cart element: it holds display data, server flags and option
 * SKUs, and derives the cart key and the shown prices from them. getPrice and getOriPrice use the
 * discounted amount resDiscountMoney only when it differs from itemPrice. cloneItemForSku builds a
 * new item, stamps the chosen SKU id on it, then lets fillBy copy the source and, when that id
 * matches one of the source's SKUs, swap in that SKU's name and prices. count is the quantity in
 * the cart; increase and decrease change it, and decrease stops at zero.
 */
package com.taobao.ecoupon.model;

import android.text.TextUtils;

import com.taobao.ecoupon.cart.BaseCart;
import com.taobao.ecoupon.cart.DiandianCart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishItem implements DiandianCart.DiandianCartElement {
	private static final long serialVersionUID = 1368200686940509099L;
	
	// bit positions inside flags, see checkFlag()
	public static final int FLAG_DISH_DELIVERY = 0x1;
	
	public static final int FLAG_DISH_RECOMMEND = 0x2;
	
	public static final int FLAG_DISH_FRESH = 0x3;
	
	public static final int FLAG_DISH_DISCOUNT = 0x4;
	
	public static final int FLAG_DISH_PACKAGES = 0x5;
	
	public static final int FLAG_DISH_SALE = 0x7;
	
	/**
	 * Bit 9 (value 512), so flags 0x204 (516) has bits 2 and 9 set: checkFlag(FLAG_DISH_DISCOUNT)
	 * and isSoldOut are both true.
	 */
	public static final int FLAG_DISH_SOLDOUT = 0x9;
	
	public static final int TYPE_ORDER = 0x1;
	public static final int TYPE_WAIMAI = 0x2;
	

	protected String itemId;
	protected String itemName;
	protected String desc;
	protected String picUrl;
	protected String itemPrice;
	protected String itemUnit;
	protected String oriPrice;
	protected int soldCount;
	/**
	 * Starts empty rather than null, so the isEmpty checks in getSkuId and fillBy see "no SKU" for
	 * a fresh item.
	 */
	protected String skuId = "";
	protected int digg  = 0;

	protected int flags = 0;
	protected int quantity = 0;
	/**
	 * Starts at 1, so a newly created item counts as one unit in the cart.
	 */
	protected int count = 1;
	/**
	 * These four ints mean true only when exactly 1; any other value reads as false in the
	 * matching isX method.
	 */
	private int isHot = 0;
	private int isNew = 0;
	private int isRecommend = 0;
	private int isSale = 0;
	
	//优惠、折扣说明文字
	protected String resDiscount;
	//优惠、折扣后的金额
	protected String resDiscountMoney;
	
	protected boolean mIsActivity = false;
	
	private boolean mIsChecked = false;
	//1-2014活动 0-非活动
	private int isActivity2014 = 0;
	//限购数量
	private int limitBuyCount2014 = 0;
	
	protected List<DishSku> sku;
	/**
	 * Holds the ids of sku in the same order; only setSku builds it.
	 */
	protected List<String> mSkuIdsList;

	protected String pinyin;
	private String cateId;
	protected String headChar;
	private String hot;
	
	private int limitBuy = 0;
	
	
	/** 是否限量*/
	public int getLimitBuy() {
		return limitBuy;
	}

	public void setLimitBuy(int limitBuy) {
		this.limitBuy = limitBuy;
	}

	public void setLimitBuyCount2014(int limitBuyCount) {
		this.limitBuyCount2014 = limitBuyCount;
	}
	
	public int getLimitBuyCount2014() {
		return limitBuyCount2014;
	}
	
	public boolean isActivity2014() {
		return isActivity2014 == 1 ;
	}
	
	public void setIsActivity2014(int isActivity2014) {
		this.isActivity2014 = isActivity2014;
	}
	
	public String getResDiscountMoney() {
		return resDiscountMoney;
	}
	
	public void setResDiscountMoney(String resDiscountMoney) {
		this.resDiscountMoney = resDiscountMoney;
	}
	
	public String getResDiscount() {
		return resDiscount;
	}
	
	public void setResDiscount(String resDiscount) {
		this.resDiscount = resDiscount;
	}
	
	public boolean isDigg(){
    	return digg > 0;
    }
	
	public boolean isRecommend(){
		return isRecommend == 1;
	}
	
	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}
	
	public boolean isSale() {
		return isSale == 1;
	}
	
	public void setIsSale(int isSale) {
		this.isSale = isSale;
	}
	
	public boolean isNew(){
		return isNew == 1;
	}
	
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
	public boolean isHot(){
		return isHot == 1;
	}
	
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	
	public String getHot() {
		return hot;
	}
	
	public void setHot(String hot) {
		this.hot = hot;
	}
	
	public boolean isChecked() {
		return mIsChecked;
	}
	
	public void setChecked(boolean checked) {
	    mIsChecked = checked;
    }
	
	public void toggle() {
	    mIsChecked = !mIsChecked;
	}
	
	public void setActivity(int activity){
		// Only 1 maps to true; 0, 2 or any other value clears the activity mark.
		this.mIsActivity = activity == 1 ;
	}
	
	public boolean isActivity() {
    	return mIsActivity;
    }
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	@Override
	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	public void setDigg(int digg) {
		this.digg = digg;
	}
	
	public int getDigg() {
		return digg;
	}
	
	public boolean isSoldOut() {
		// Tests the same bit that checkFlag(FLAG_DISH_SOLDOUT) tests, but builds the mask
		// directly.
		return (flags & (0x1 << FLAG_DISH_SOLDOUT)) > 0;
	}
	
	@Override
	public String getCartId() {
		// The key is itemId plus ":" plus the SKU id, e.g. "123:456", or "123:" with no SKU, so
		// each SKU of one dish gets its own cart entry.
		String cartId = itemId;
		if (!TextUtils.isEmpty(getSkuId())) {
			cartId += ":" + getSkuId();
		} else {
			cartId += ":";
		}
		
		return cartId;
	}
	
	public void setItemId(String itemid) {
		this.itemId = itemid;
	}

	@Override
	public String getDishId() {
		return itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public String getName() {
		return itemName;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setItemPrice(String price) {
		this.itemPrice = price;
	}
	
	public String getItemUnit() {
		return itemUnit;
	}
	
	public String getItemUnitShow() {
		// Example: unit "kg" gives "/kg" for display after a price; an empty or null unit gives
		// "".
		String unit="";
		if(TextUtils.isEmpty(itemUnit)){
			unit = "";
		}else{
			unit ="/"+itemUnit;
		}
		
		return unit;
	}
	
	public void setItemUnit(String unit) {
		this.itemUnit = unit;
	}
	

	@Override
	public String getPrice() {
		// The comparison is string equality, so "18" against "20" picks 18. "20" against "20", or
		// an empty discount, falls back to itemPrice. An empty itemPrice gives "0". Note that "20"
		// and "20.00" count as different prices.
		String price = "";
		if(!TextUtils.isEmpty(resDiscountMoney) && !resDiscountMoney.equals(itemPrice)){
			price = resDiscountMoney;
		}else{
			price = TextUtils.isEmpty(itemPrice) ? "0" : itemPrice;
		}
		
		return price;
	}
	
	public void setOriPrice(String oriPrice) {
		this.oriPrice = oriPrice;

	}
	public String getOriPrice() {
		// When a distinct discount applies, the list price itemPrice becomes the original price
		// shown. Otherwise the stored oriPrice is used, or "0" if it is empty.
		String oriPrice = "";
		if(!TextUtils.isEmpty(resDiscountMoney) && !resDiscountMoney.equals(itemPrice)){
			oriPrice = itemPrice;
		}else{
			oriPrice = TextUtils.isEmpty(this.oriPrice) ? "0" : this.oriPrice;
		}
		
		return oriPrice;
	}

	public void setSoldCount(int sold) {
		this.soldCount = sold;
	}
	
	public int getSoldCount() {
		
		return this.soldCount;
	}

	public void setFlags(int flag) {
		this.flags = flag;
	}
	
	public int getFlag() {
		return flags;
	}
	
	public boolean checkFlag(int flag) {
		// flag is a bit position, not a mask: with flags 6 (binary 110), checkFlag(1) and
		// checkFlag(2) are true and checkFlag(0) is false.
		return flags !=0 && ((flags >> flag) & 1) == 1;
	}
	
	public void setDesc(String desc){
		this.desc = desc;
	}
	public String getPackageDesc() {
		return desc;
	}

	public void setSku(List<DishSku> sku) {
		// A null or empty list is ignored, so any earlier sku and mSkuIdsList stay in place.
		if(null == sku || sku.isEmpty()){
			return;
		}
		
		this.sku = sku;
		mSkuIdsList = new ArrayList<String>();
		for(int i=0 ; i < this.sku.size() ; i++){
			mSkuIdsList.add(this.sku.get(i).getSkuId());
		}
	}
	
	public List<DishSku> getSkuList() {
		return sku;
	}
	
	public List<String> getSkuIdsList() {
        return mSkuIdsList;
    }
	
	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
	
	@Override
	public String getSkuId() {
		// A stored "0" is treated the same as no SKU, so both give "" and the same cart key.
		if(!TextUtils.isEmpty(skuId) && !skuId.equals("0")){
			return skuId;
		}else {
		    return "";
        }
	}
	
	

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
        
	}
	
	public String getPinyin(){
		return pinyin;
	}
	
	public void setHeadChar(String headChar){
		this.headChar = headChar;
	}
	
	public String getHeadChar(){
		return headChar;
	}


	public static DishItem cloneItem(DishItem item) {
		return cloneItemForSku(item, null);
	}


    public static DishItem cloneItemForSku(DishItem item, DishSku sku) {
        // A null item gives null. skuId is set before fillBy because fillBy only takes the
        // source's SKU id when this item already has one. The SKU lookup at the end of fillBy also
        // matches on this item's id.
        DishItem newItem = null;
		if (item != null) {
			newItem = new DishItem();
			if (sku != null && !TextUtils.isEmpty(sku.skuId)) {
				newItem.skuId = sku.skuId;
			}
			newItem.fillBy(item);
		}

		return newItem;
	}

	@Override
	public String getOriginalPrice() {
		return getOriPrice();
	}

	@Override
	public void increase(int count) {
		this.count += count;
	}

	@Override
	public void decrease(int count) {
		// Never goes below zero: a count of 3 decreased by 5 becomes 0.
		if (this.count > count) {
			this.count -= count;
		} else {
			this.count = 0;
		}
	}

	@Override
	public void fillBy(BaseCart.CartElement dish) {
		if (dish != null) {
			// Reads the source's getPrice, so for a DishItem source itemPrice becomes the
			// discount-adjusted price. The source's sku list, units and discount fields are not
			// copied.
			this.count = dish.getCount();
			this.itemPrice = dish.getPrice(); 
			this.oriPrice = dish.getOriginalPrice();
			if (dish instanceof DiandianCart.DiandianCartElement) {
				DiandianCart.DiandianCartElement diandianDish = (DiandianCart.DiandianCartElement) dish;
				this.itemId = diandianDish.getDishId();
				this.itemName = diandianDish.getName();
				if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(diandianDish.getSkuId())) {
					this.skuId = diandianDish.getSkuId();
				}
			}
			
			if (dish instanceof DishItem) {
				DishItem item = (DishItem) dish;
				this.picUrl = item.picUrl;
				this.soldCount = item.soldCount;
				this.desc = item.desc;
				this.flags = item.flags;
				this.pinyin = item.pinyin;
				this.headChar = item.headChar;
				this.isSale = item.isSale;
				this.isRecommend = item.isRecommend;
				this.isHot = item.isHot;
				this.isNew = item.isNew;
				this.digg = item.digg;
				this.cateId = item.cateId;
				
				
				List<DishSku> list = item.getSkuList();
				if(null == list || list.isEmpty()){
					return;
				}
				// use the name and price of the sku this item refers to
				for(DishSku sku:item.getSkuList()){
					if(this.getSkuId().equals(sku.getSkuId())){
						this.itemName = this.itemName + ":" +sku.getSkuName();
						this.itemPrice = sku.getSkuPrice();
						this.oriPrice = sku.getSkuPriceOrg();
						return;
					}
				}
			}
		}
	}

    public String getCateId() {
        return cateId;
    }

    public void setItem_cates(String cateIds) {
        this.cateId = cateIds;
    }

    public void setCateIds(String cateIds) {
        this.cateId = cateIds;
    }
    
    public void putTestSkuData() {
        // Replaces sku with entries parsed from a fixed JSON array, reading only skuId, skuName
        // and skuPrice. mSkuIdsList is not rebuilt here.
        sku = new ArrayList<DishItem.DishSku>();
        
        try {
            JSONArray array = new JSONArray("[{\"skuId\":\"32916642349\",\"price\":\"0.01\",\"skuPrice\":\"0.01\",\"quantity\":\"9999\",\"skuName\":\"盘默认\",\"pvs\":[{\"pk\":\"规格\",\"pv\":\"盘\"},{\"pk\":\"做法\",\"pv\":\"默认\"}]},{\"skuId\":\"32916642350\",\"price\":\"2.01\",\"skuPrice\":\"2.01\",\"quantity\":\"9999\",\"skuName\":\"盘清蒸\",\"pvs\":[{\"pk\":\"规格\",\"pv\":\"盘\"},{\"pk\":\"做法\",\"pv\":\"清蒸\"}]},{\"skuId\":\"32940941939\",\"price\":\"5.01\",\"skuPrice\":\"5.01\",\"quantity\":\"9999\",\"skuName\":\"盘油炸\",\"pvs\":[{\"pk\":\"规格\",\"pv\":\"盘\"},{\"pk\":\"做法\",\"pv\":\"油炸\"}]}]");
            for (int i=0; i<array.length(); i++) {
                JSONObject skuJson = array.getJSONObject(i);
                DishSku sku = new DishSku();
                sku.skuId = skuJson.getString("skuId");
                sku.skuName = skuJson.getString("skuName");
                sku.skuPrice = skuJson.getString("skuPrice");
                this.sku.add(sku);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
	/**
	 * One option of a dish. Its id goes into the cart key, and its name and prices replace the
	 * dish's own in fillBy.
	 */
	public static class DishSku implements Serializable {
		private static final long serialVersionUID = 7290617887537461154L;
		protected String skuId;
		protected String skuName;
		protected String skuPrice;
		
		//优惠价格和折扣
		protected String reserveDisSkuDiscount;
		protected String reserveDisSkuPrice;
		

		public void setSkuId(String skuId) {
			this.skuId = skuId;
		}

		public String getSkuId() {
			return skuId;
		}
		
		public void setSkuName(String name)  {
			this.skuName = name;
		}
		
		public String getSkuName() {
			return skuName;
		}
		
		public void setSkuPrice(String price) {
			this.skuPrice = price;
		}
		
		public String getSkuPrice() {
			String price = "";
			// Uses the reserve discount price when it is set and differs from skuPrice, mirroring
			// DishItem.getPrice. getSkuPriceOrg always returns the undiscounted value.
			if(!TextUtils.isEmpty(reserveDisSkuPrice) && !reserveDisSkuPrice.equals(skuPrice)){
				price = reserveDisSkuPrice;
			}else{
				price = skuPrice;
			}
			
			return price;
		}
		
		public String getSkuPriceOrg() {
			return skuPrice;
		}
		
		public String getReserveDisSkuDiscount() {
			return reserveDisSkuDiscount;
		}
		
		public void setReserveDisSkuDiscount(String reserveDisSkuDiscount) {
			this.reserveDisSkuDiscount = reserveDisSkuDiscount;
		}

		public String getReserveDisSkuPrice() {
			return reserveDisSkuPrice;
		}

		public void setReserveDisSkuPrice(String reserveDisSkuPrice) {
			this.reserveDisSkuPrice = reserveDisSkuPrice;
		}
		
	}
	
}
