/*
 * Represents a cart entry on top of DishItem's fields, tracking a count, a total price and a
 * category name. An entry can be built or refreshed from a server cart line (CartViewItem), from a
 * DishItem plus a count, or from a colon-separated text record. Price getters return "0" instead
 * of empty text.
 */
package com.taobao.ecoupon.model;

import android.text.TextUtils;

import com.taobao.ecoupon.cart.BaseCart;

import java.io.Serializable;
import java.util.List;

import unnamed.ParseUtil;

public class CartDishItem extends DishItem implements Serializable {
    private static final long serialVersionUID = -6906450636108641102L;
    private String mTotalPrice;
    private String mCatName;

    /**
     * Starts with a count of 0; the second constructor takes the count.
     */
    public CartDishItem(String itemid, String itemName, String itemPrice, String oriPrice, String skuId) {
        this.itemId = itemid;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
        this.oriPrice = oriPrice;
        this.skuId = skuId;
        this.count = 0;
    }

    public CartDishItem(String itemid, String itemName, String itemPrice, String oriPrice, String skuId, int count) {
        this.itemId = itemid;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
        this.oriPrice = oriPrice;
        this.skuId = skuId;
        this.count = count;
    }

    public CartDishItem() {}

    /**
     * Falls back to the unit price when no total has been copied in; only syncFromCartViewItem
     * sets the total.
     */
    public String getTotalPrice() {
        return TextUtils.isEmpty(mTotalPrice) ? this.itemPrice : mTotalPrice;
    }

    public String getCatName() {
        return mCatName;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void increase(int inc) {
        this.count += inc;
    }

    @Override
    public void decrease(int dec) {
        // Subtracts only when the count stays above zero. For example, count 3 minus 2 gives 1,
        // but count 2 minus 2 leaves 2. increase has no upper bound.
        if (count > dec)
            this.count -= dec;
    }

    /**
     * 从CartViewItem对象中同步数据
     * 
     * @param cvi
     */
    public void syncFromCartViewItem(CartViewItem cvi) {
        // Name, skuId and original price are left untouched by this copy.
        this.itemId = cvi.getDishId();
        this.itemPrice = cvi.getPrice();
        this.mTotalPrice = cvi.getTotalPrice();
        this.count = cvi.getQuantity();
        this.picUrl = cvi.getPicUrl();
        this.mCatName = cvi.getItemCatName();
    }

    /**
     * 从DishItem对象中同步数据
     * 仅在没有sku列表时填充skuId
     * @param dish
     */
    public void syncFromDishItem(DishItem dish) {
        // A dish with a sku list keeps the entry's chosen sku; its price can then be refreshed by
        // syncFromSkuItem.
        if(dish.getSkuIdsList()==null || dish.getSkuIdsList().isEmpty()){
            this.skuId = dish.getSkuId();
        }
        this.oriPrice = dish.getOriPrice();
        this.itemPrice = dish.getPrice();
        this.picUrl = dish.getPicUrl();
    }

    public static CartDishItem createFromCartViewItem(CartViewItem cvi) {
        CartDishItem cartItem = new CartDishItem();
        cartItem.syncFromCartViewItem(cvi);
        return cartItem;
    }

    public static CartDishItem createFromDishItem(DishItem dish, int count) {
        CartDishItem cartItem = new CartDishItem();
        cartItem.itemId = dish.getDishId();
        cartItem.itemName = dish.getName();
        cartItem.setCateIds(dish.getCateId());
        cartItem.skuId = dish.getSkuId();
        cartItem.oriPrice = dish.getOriPrice();
        cartItem.itemPrice = dish.getPrice();
        cartItem.count = count;
        cartItem.picUrl = dish.getPicUrl();

        // Boolean flags on the dish become 1 or 0 ints on the entry.
        cartItem.digg = dish.digg;
        cartItem.setIsHot(dish.isHot() ? 1 : 0);
        cartItem.setIsNew(dish.isNew() ? 1 : 0);
        cartItem.setIsRecommend(dish.isRecommend() ? 1 : 0);
        cartItem.setIsSale(dish.isSale() ? 1 : 0);
        cartItem.setResDiscount(dish.getResDiscount());
        return cartItem;
    }

    /**
     * 如果有sku列表，则根据skuId同步价格
     * 
     * @param skuList
     */
    public void syncFromSkuItem(List<DishItem.DishSku> skuList) {
        if (skuList == null || skuList.isEmpty()) {
            return;
        }
        // The first sku whose id matches sets the price; if none matches, the price is left as it
        // is.
        for (DishItem.DishSku sku : skuList) {
            if (this.getSkuId().equals(sku.getSkuId())) {
                this.itemPrice = sku.getSkuPrice();
                break;
            }
        }
    }
    
    @Override
    public void fillBy(BaseCart.CartElement element){
        // instanceof is already false for null, so a null element is passed to the superclass's
        // fillBy.
        if(element!=null && element instanceof CartViewItem){
            syncFromCartViewItem((CartViewItem)element);
        }else{
            super.fillBy(element);
        }
    }
    
    
    /**
     * 详细信息格式如下：商品id : 商品名 : 商品价格 : 商品原始价格 : 商品sku : 数量;
     * 
     * @return 详细信息字符串
     */
    public String toRichInfo() {
        StringBuilder richInfo = new StringBuilder();
        // Example: id "12", name "Tea", price "5", original "6", empty sku, count 2 gives
        // "12:Tea:5:6::2;". An empty price appears as "0".
        richInfo.append(getDishId()).append(":").append(getName()).append(":").append(getPrice()).append(":")
                .append(getOriginalPrice()).append(":").append(getSkuId()).append(":").append(getCount()).append(";");
        return richInfo.toString();
    }

    /**
     * 详细信息格式如下：商品id : 商品名 : 商品价格 : 商品原始价格 : 商品sku : 数量
     * 
     * @param richInfo 详细信息字符串
     */
    public void parseFromRichInfo(String richInfo) {
        // Expects one record with its ';' already removed. A name containing ':' shifts every
        // later field, and fewer than six parts throws ArrayIndexOutOfBoundsException.
        String[] dishDetail = richInfo.split(":");
        this.itemId = dishDetail[0];
        this.itemName = dishDetail[1];
        this.itemPrice = dishDetail[2];
        this.oriPrice = dishDetail[3];
        this.skuId = dishDetail[4];
        this.count = ParseUtil.parseInt(dishDetail[5], 1);
    }
    
    @Override
    public String getPrice() {
        return (TextUtils.isEmpty(this.itemPrice))?"0":this.itemPrice;
    }
     
    @Override
    public String getOriPrice() {
        return (TextUtils.isEmpty(this.oriPrice))?"0":this.oriPrice;
    }
    
    @Override
    public String getOriginalPrice(){
        return (TextUtils.isEmpty(this.oriPrice))?"0":this.oriPrice;
    }
}
