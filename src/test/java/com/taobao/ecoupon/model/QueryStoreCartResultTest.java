/*
 * Parses a cart reply with two items and checks the required category's name and the item prices
 * read from cent amounts.
 */
package com.taobao.ecoupon.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The cart reply as the server sends it: amounts in cents, read in yuan. */
public class QueryStoreCartResultTest {

	/**
	 * Left without its closing brace, so each use can close it or add fields first.
	 */
	private static final String ITEM = "{\"cartId\":\"200101:\",\"shopId\":\"2001\",\"itemId\":\"200101\",\"bizOrderId\":\"0\","
			+ "\"itemName\":\"宫保鸡丁\",\"price\":\"3200\",\"discountPrice\":\"2800\",\"quantity\":\"1\"";

	@Test
	public void aSingleRequiredCategoryAndTheItemsPricesInYuan() throws Exception {
		QueryStoreCartResult result = QueryStoreCartResult.createFromJson(new JSONObject(
				"{\"itemNum\":\"2\",\"requreCatInfo\":\"11:主食\",\"cartViewList\":[" + ITEM + "},"
						+ ITEM.replace("200101", "200102") + ",\"reserveDiscount\":\"5\",\"reserveDisPrice\":\"2500\"}]}"));
		// Only the name after the colon in "11:主食" is returned.
		assertEquals("主食", result.getRequireCatName());

		CartViewItem plain = result.getCartViewList().get(0);
		// 3200 cents reads as "32.00" from getPriceOrig and as "32" from getOriginalPrice.
		assertEquals("32.00", plain.getPriceOrig());
		assertEquals("32", plain.getOriginalPrice());
		CartViewItem reserved = result.getCartViewList().get(1);
		// The reserved item's 2500 cents gives a price of "25", and its discount price of 2800
		// becomes the original "28".
		assertEquals("25", reserved.getPrice());
		assertEquals("28", reserved.getOriginalPrice());
	}
}
