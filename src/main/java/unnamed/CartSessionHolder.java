/*
 * Keeps one current cart in a static field and returns it only to a caller asking with that cart's
 * shop ID. Setting a new cart replaces the previous one, so only one shop's cart is held at a
 * time.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.ecoupon.cart.DiandianCart;

public class CartSessionHolder {
	private static DiandianCart currentCart;

	/**
	 * 缓存购物车
	 */
	public static final void setCart(DiandianCart cart) {
		if (currentCart != cart) {
			currentCart = cart;
		}
	}

	/**
	 * 获取当前购物车
	 */
	public static final DiandianCart getCartByShopId(String shopId) {
		// TextUtils.equals treats two nulls as equal, so a null shopId matches a cart whose shop
		// ID is null.
		if (currentCart != null && TextUtils.equals(shopId, currentCart.getShopId())) {
			return currentCart;
		}
		return null;
	}
	
	
	public static String getCurrentShopId() {
		
		return currentCart != null ? currentCart.getShopId() : null;
	}
}
