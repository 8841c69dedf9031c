/*
 * Represents one cart line returned by the server, built by createFromJson. Prices arrive as
 * strings in cents, and the getters divide them by 100 with BigDecimal to get yuan. A line is
 * identified in the cart by item id plus sku. Of the cart-element mutators, only setCount changes
 * the quantity; increase, decrease and fillBy do nothing.
 */
package com.taobao.ecoupon.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.taobao.ecoupon.cart.BaseCart;
import com.taobao.ecoupon.cart.DiandianCart;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ParseUtil;

/**
 * 后台返回的单个cart数据对象
 *
 */
public class CartViewItem implements DiandianCart.DiandianCartElement {

    private static final long serialVersionUID = 1656447485183041476L;

    /**
     * cartId, shopId, itemId, bizOrderId and itemName are required keys; the other fields default
     * to "" or to the numbers given in createFromJson.
     */
    private String id;
    private String shopId;
    private String localstoreId;

    private String itemId;
    private String bizOrderId;
    private String itemName; //商品名称
    private String itemCatName;
    private String picUrl;

    private int quantity;
    private int status;

    private String skuId;
    private String skuName;

    /**
     * All four price fields are cent strings as received; only the getters convert them.
     */
    private String price;
    private String discountPrice;
    private String totalPrice;
    private String totalPriceOrig;

    private boolean couldBuy;
    private int couldBuyNum;
    private int soldOut;

    /**
     * A positive reserveDiscount switches getPrice and getOriginalPrice to their reserve branch.
     */
    private String reserveDiscount;
    private String reserveDisPrice;

    public String getId() {
        return id;
    }

    public String getShopId() {
        return shopId;
    }

    public String getLocalstoreId() {
        return localstoreId;
    }

    @Override
    public String getDishId() {
        return itemId;
    }

    @Override
    public String getCartId() {
        // cartId使用 商品id:sku 实现
        String cartId = itemId;
        // Example: item "88" with sku "5" gives "88:5"; an empty sku or "0" gives "88:".
        if (!TextUtils.isEmpty(getSkuId())) {
            cartId += ":" + getSkuId();
        } else {
            cartId += ":";
        }
        return cartId;
    }

    public String getBizOrderId() {
        return bizOrderId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemCatName() {
        return itemCatName;
    }


    @SuppressLint("DefaultLocale")
    public String getPriceOrig(){
        // Cents to yuan, as in getOriginalPrice; a null or non-numeric price throws.
        BigDecimal dPriceOrig=new BigDecimal(price).divide(new BigDecimal(100));
        // Example: "1250" becomes 12.5 and prints "12.50". The default locale may print a comma as
        // the decimal separator.
        return String.format("%.2f", dPriceOrig.doubleValue());
    }

    @SuppressLint("DefaultLocale")
    public int getQuantity() {
        return quantity;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getSkuId() {
        // Both an empty sku and "0" come back as "".
        return (!TextUtils.isEmpty(skuId) && !skuId.equals("0")) ? skuId : "";
    }

    public String getSkuName() {
        return skuName;
    }

    public String getTotalPrice() {
        // Unlike getPrice, there is no catch here, so an empty value (the optString default)
        // throws NumberFormatException. Example: "1999" gives "19.99", and "100" gives "1", with
        // no padding.
        BigDecimal dTotalPrice=new BigDecimal(totalPrice);
        return dTotalPrice.divide(new BigDecimal(100)).toString();
    }

    public String getTotalPriceOrig(){
        BigDecimal dTotalPriceOrig=new BigDecimal(totalPriceOrig);
        return dTotalPriceOrig.divide(new BigDecimal(100)).toString();
    }

    public boolean isCouldBuy() {
        return couldBuy;
    }

    public int getCouldBuyNum() {
        return couldBuyNum;
    }

    public boolean isSoldOut() {
        return soldOut > 0;
    }

    /**
     * A missing required key throws JSONException, which is printed and turns the result into
     * null.
     */
    public static CartViewItem createFromJson(JSONObject jsonObject) {
        CartViewItem cart = null;

        try {
            cart = new CartViewItem();

            cart.id = jsonObject.getString("cartId");
            cart.shopId = jsonObject.getString("shopId");

            cart.localstoreId = jsonObject.optString("localstoreId");
            cart.itemId = jsonObject.getString("itemId");
            cart.bizOrderId = jsonObject.getString("bizOrderId");
            cart.picUrl = jsonObject.optString("picUrlHttp");
            cart.itemName = jsonObject.getString("itemName");
            cart.itemCatName = jsonObject.optString("catName");
            cart.price = jsonObject.optString("price");
            cart.discountPrice = jsonObject.optString("discountPrice");
            cart.quantity = ParseUtil.parseInt(jsonObject.optString("quantity"), 0);

            // Status defaults to 1 and isSoldOut to 0 when absent.
            cart.status = ParseUtil.parseInt(jsonObject.optString("status", "1"), 1);
            cart.soldOut = ParseUtil.parseInt(jsonObject.optString("isSoldOut", "0"), 0);

            cart.skuId = jsonObject.optString("skuId");
            cart.skuName = jsonObject.optString("skuName");
            // The low total becomes the total price and the high total becomes the original total.
            cart.totalPrice = jsonObject.optString("totalPriceLow");
            cart.totalPriceOrig = jsonObject.optString("totalPriceHigh");

            // Any value other than exactly "1" makes the item not buyable; a missing key counts as
            // buyable.
            cart.couldBuy = jsonObject.optString("isCouldBuy", "1").equals("1");
            cart.couldBuyNum = ParseUtil.parseInt(jsonObject.optString("couldBuyNum", "0"), 0);

            cart.reserveDiscount = jsonObject.optString("reserveDiscount");
            cart.reserveDisPrice = jsonObject.optString("reserveDisPrice");
        }
        catch (JSONException e) {
            e.printStackTrace();
            cart = null;
        }

        return cart;
    }

    @Override
    public String getOriginalPrice() {
        // A parse failure is printed and leaves "0".
        String dp = "0";
        // With a positive reserve discount the original price is the regular price before it,
        // discountPrice; otherwise price. Both are converted from cents.
        if(!TextUtils.isEmpty(reserveDiscount) && ParseUtil.parseDouble(reserveDiscount)>0d){
            try {
                dp=new BigDecimal(discountPrice).divide(new BigDecimal("100")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                BigDecimal dPrice=new BigDecimal(price);
                dp=dPrice.divide(new BigDecimal("100")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dp;
    }

    @Override
    public String getPrice() {
        String dp = "0";
        // With a positive reserve discount the price is the reserve discount price; otherwise it
        // is discountPrice. For example, "880" gives "8.8".
        if(!TextUtils.isEmpty(reserveDiscount) && ParseUtil.parseDouble(reserveDiscount)>0d){
            dp = getReserveDisPrice();
        }else{
            try {
                BigDecimal dDiscountPrice=new BigDecimal(discountPrice);
                dp = dDiscountPrice.divide(new BigDecimal("100")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dp;
    }

    @Override
    public int getCount() {
        return quantity;
    }

    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public void setCount(int count) {
        this.quantity = count;
    }

    /**
     * Does nothing; the quantity changes only through setCount.
     */
    @Override
    public void increase(int inc) {

    }

    @Override
    public void decrease(int dec) {

    }
    
    @Override
    public void fillBy(BaseCart.CartElement ele){}


    public void setReserveDisPrice(String reserveDisPrice) {
        this.reserveDisPrice = reserveDisPrice;
    }

    /**
     * A null or non-numeric reserve price is printed and returns "0".
     */
    public String getReserveDisPrice() {
        String dp = "0";
        try {
            BigDecimal dDiscountPrice=new BigDecimal(reserveDisPrice);
            dp = dDiscountPrice.divide(new BigDecimal(100)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dp;
    }


    public void setReserveDiscount(String reserveDiscount) {
        this.reserveDiscount = reserveDiscount;
    }


    public String getReserveDiscount() {
        return reserveDiscount;
    }
}
