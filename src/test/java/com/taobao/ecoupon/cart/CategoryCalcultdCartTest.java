/*
 * Checks the cart classes with Dish, a minimal CartElement that has one fixed price string and a
 * count the cart changes through increase and decrease. The tests cover adding, removing and
 * totals, an add for a given number at a given index, and a sync with the server's cart that must
 * leave the category counts as they were.
 */
package com.taobao.ecoupon.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.ecoupon.model.CartDishItem;
import com.taobao.ecoupon.model.CartViewItem;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The cart's rules: adding, removing and counting dishes, the "id:count;" info and category counts. */
public class CategoryCalcultdCartTest {

	/**
	 * Uses the same price as the original and the current price. fillBy does nothing, so only the
	 * count changes.
	 */
	static class Dish implements BaseCart.CartElement {
		private static final long serialVersionUID = 1L;
		final String id;
		final String price;
		int count;

		Dish(String id, String price, int count) {
			this.id = id;
			this.price = price;
			this.count = count;
		}

		public String getCartId() { return id; }
		public String getOriginalPrice() { return price; }
		public String getPrice() { return price; }
		public int getCount() { return count; }
		public void increase(int deltaCount) { count += deltaCount; }
		public void decrease(int deltaCount) { count -= deltaCount; }
		public void fillBy(BaseCart.CartElement item) { }
	}

	@Test
	public void addRemoveAndCount() {
		CategoryCalcultdCart cart = new CategoryCalcultdCart();
		cart.addDish(new Dish("a", "5.00", 1));
		cart.addDish(new Dish("b", "2.50", 1), 2);
		cart.addDish(new Dish("a", "5.00", 1), 1);
		cart.increaseCategory("c1");
		cart.increaseCategory("c1");

		// a is added with 1 and then 1 more, so a:2, and b is added for 2. The info keeps
		// first-insertion order, and the total is 2 × 5.00 + 2 × 2.50 = 15.00.
		assertEquals("a:2;b:2;", cart.getCartInfo());
		assertEquals(4, cart.getTotalCount());
		assertEquals("15.00", cart.getTotalPrice());
		assertEquals(2, cart.getCategoryCountByCategoryId("c1"));

		// Removing b drops it from the info and leaves 2 × 5.00 = 10.00.
		assertTrue(cart.removeDishByCartId("b"));
		cart.decreaseCategory("c1");
		assertEquals("a:2;", cart.getCartInfo());
		assertEquals(0, cart.getDishCountByCartId("b"));
		assertEquals("10.00", cart.getTotalPrice());
		assertEquals(1, cart.getCategoryCountByCategoryId("c1"));

		// clear also resets the category counts.
		cart.clear();
		assertTrue(cart.isEmpty());
		assertEquals("", cart.getCartInfo());
		assertEquals(0, cart.getCategoryCountByCategoryId("c1"));
	}

	@Test
	public void aNewDishAddedForANumberCountsThatNumberInItsCountAndTotals() {
		BaseCart cart = new BaseCart();
		// a is built with count 3 but added for 1, so 1 counts. b is built with 4, added for 2 at
		// index 0, and goes first. The total is 1 × 5.00 + 2 × 2.00 = 9.00.
		cart.addDish(new Dish("a", "5.00", 3), 1);
		cart.addDish(0, new Dish("b", "2.00", 4), 2);
		assertEquals("b:2;a:1;", cart.getCartInfo());
		assertEquals("9.00", cart.getTotalPrice());
	}

	@Test
	public void syncWithTheServerCartKeepsTheCategoryCounts() throws Exception {
		DiandianCart cart = new DiandianCart();
		CartDishItem dish = new CartDishItem("200101", "宫保鸡丁", "28", "32", "", 2);
		dish.setCateIds("c1,c2");
		cart.addDish(dish);
		cart.syncWithCart(Arrays.asList(CartViewItem.createFromJson(new JSONObject("{\"cartId\":\"200101:\","
				+ "\"shopId\":\"2001\",\"itemId\":\"200101\",\"bizOrderId\":\"0\",\"itemName\":\"宫保鸡丁\","
				+ "\"price\":\"3200\",\"discountPrice\":\"2800\",\"quantity\":\"2\",\"couldBuyNum\":\"2\",\"totalPriceLow\":\"5600\"}"))));
		// The server's cart id "200101:" with quantity 2 gives "200101::2;", and c1 and c2 still
		// count the dish once each.
		assertEquals("200101::2;", cart.getCartInfo());
		assertEquals(1, cart.getCategoryCountByCategoryId("c1"));
		assertEquals(1, cart.getCategoryCountByCategoryId("c2"));
	}
}
