/*
 * Keeps a shopping cart of CartElement items and running totals of current and original price.
 * Each item is held twice: in a map keyed by cart id for lookup and in a list that keeps insertion
 * or position order. The add and remove methods keep both collections and the two BigDecimal
 * totals in step, adding or subtracting price times units. Prices are strings parsed with new
 * BigDecimal, so a non-numeric price throws NumberFormatException. syncStatisticsInfo can
 * overwrite the totals with values from elsewhere.
 */
package com.taobao.ecoupon.cart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCart implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the same element objects as mDishList; a cart id is in the map exactly when its
	 * element is in the list.
	 */
	private Map<String, CartElement> mDishCart = new HashMap<String, CartElement>();
	private List<CartElement> mDishList = new ArrayList<CartElement>();
	/**
	 * Running totals updated by each add and remove, not recomputed from the list.
	 */
	private BigDecimal mTotalPrice = new BigDecimal(0);
	private BigDecimal mTotalPriceOrig = new BigDecimal(0);

	/**
	 * For a cart id already present, the passed element's count is added onto the stored element,
	 * e.g. stored A count 2 at 3.50 plus an incoming A count 1 gives count 3 and a total raised by
	 * 3.50.
	 */
	public void addDish(CartElement data) {
		if (mDishCart.containsKey(data.getCartId())) {
			addDish(data, data.getCount());
		} else {
			mDishList.add(data);
			mDishCart.put(data.getCartId(), data);
			mTotalPrice = mTotalPrice.add(new BigDecimal(data.getPrice())
					.multiply(new BigDecimal(data.getCount())));
			mTotalPriceOrig = mTotalPriceOrig.add(new BigDecimal(data
					.getOriginalPrice()).multiply(new BigDecimal(data
					.getCount())));
		}
	}

	/**
	 * When the id is present, the stored element grows by number, but the totals use the prices of
	 * the passed element, not the stored one.
	 */
	public void addDish(CartElement data, int number) {
		if (mDishCart.containsKey(data.getCartId())) {
			CartElement cartElement = mDishCart.get(data.getCartId());
			cartElement.increase(number);
		} else {
			// A new element is brought to number, so its count matches the number of units the
			// totals below rise by.
			if (data.getCount() < number) {
				data.increase(number - data.getCount());
			} else if (data.getCount() > number) {
				data.decrease(data.getCount() - number);
			}
			mDishList.add(data);
			mDishCart.put(data.getCartId(), data);
		}
		mTotalPrice = mTotalPrice.add(new BigDecimal(data.getPrice()).multiply(new BigDecimal(number)));
		mTotalPriceOrig = mTotalPriceOrig.add(new BigDecimal(data
				.getOriginalPrice()).multiply(new BigDecimal(number)));
	}

	/**
	 * Same as addDish(data), but a new element goes in at position, which must be a valid index
	 * for List.add or an IndexOutOfBoundsException is thrown.
	 */
	public void addDish(int position, CartElement data) {
		if (mDishCart.containsKey(data.getCartId())) {
			addDish(position, data, data.getCount());
		} else {
			mDishList.add(position, data);
			mDishCart.put(data.getCartId(), data);
			mTotalPrice = mTotalPrice.add(new BigDecimal(data.getPrice())
					.multiply(new BigDecimal(data.getCount())));
			mTotalPriceOrig = mTotalPriceOrig.add(new BigDecimal(data
					.getOriginalPrice()).multiply(new BigDecimal(data
					.getCount())));
		}
	}

	public void addDish(int position, CartElement data, int number) {
		if (mDishCart.containsKey(data.getCartId())) {
			mDishCart.get(data.getCartId()).increase(number);
		} else {
			if (data.getCount() < number) {
				data.increase(number - data.getCount());
			} else if (data.getCount() > number) {
				data.decrease(data.getCount() - number);
			}
			mDishList.add(position, data);
			mDishCart.put(data.getCartId(), data);
		}
		mTotalPrice = mTotalPrice.add(new BigDecimal(data.getPrice())
				.multiply(new BigDecimal(number)));
		mTotalPriceOrig = mTotalPriceOrig.add(new BigDecimal(data
				.getOriginalPrice()).multiply(new BigDecimal(number)));
	}

	/**根据id移除对应商品
	 * @param id
	 * @return
	 */
	public boolean removeDishByCartId(String id) {
		// Removes every unit of the item by passing its full current count; returns false and
		// leaves the totals alone when the id is unknown.
		CartElement cartElement = mDishCart.get(id);
		if (cartElement != null)
			return removeDishByCartId(id, cartElement.getCount());
		else
			return false;

	}

	/**根据id移除对应商品
	 * @param id
	 * @param number
	 * @return
	 */
	public boolean removeDishByCartId(String id, int number) {
		boolean ret = false;
		CartElement cartElement = mDishCart.get(id);
		if (null != cartElement) {
			// The element leaves both collections only when number equals its count; a smaller
			// number just lowers its count.
			if (cartElement.getCount() == number) {
				mDishCart.remove(id);
				int index = findIndex(id);
				if (index > -1) {
					mDishList.remove(index);
				}
			}
			// The decrement is applied even to an element that was just removed, so a caller still
			// holding it sees the lowered count.
			cartElement.decrease(number);
			ret = true;
		}
		if (ret) {
			// Totals drop by price times number; e.g. removing 3 units at 2 lowers mTotalPrice by
			// 6.
			mTotalPrice = mTotalPrice.subtract(new BigDecimal(cartElement
					.getPrice()).multiply(new BigDecimal(number)));
			mTotalPriceOrig = mTotalPriceOrig.subtract(new BigDecimal(
					cartElement.getOriginalPrice()).multiply(new BigDecimal(
					number)));
		}
		return ret;
	}

	/**根据id获得在列表中的下标
	 * @param needId
	 * @return
	 */
	private int findIndex(String needId) {
		// Linear scan of the list comparing cart ids; returns -1 when the list is empty or the id
		// is absent.
		if (mDishList == null || mDishList.isEmpty()) {
			return -1;
		}
		for (int i = 0; i < mDishList.size(); i++) {
			CartElement tmp = mDishList.get(i);
			if (tmp.getCartId().equals(needId)) {
				return i;
			}
		}
		return -1;
	}

	public int getDishCountByCartId(String id) {
		CartElement cartElement = mDishCart.get(id);
		if (cartElement != null)
			return cartElement.getCount();
		else
			return 0;
	}

	/**
	 * Serialises the cart in list order as id:count pairs, e.g. "a:2;b:1;", and returns "" for an
	 * empty cart.
	 */
	public String getCartInfo() {
		if (mDishList == null || mDishList.isEmpty()) {
			return "";
		}
		StringBuilder cartInfo = new StringBuilder();
		for (int i = 0; i < mDishList.size(); i++) {
			CartElement data = mDishList.get(i);
			cartInfo.append(data.getCartId()).append(":").append(data.getCount())
					.append(";");
		}
		return cartInfo.toString();
	}

	/**同步购物车的金额信息
	 * @param price
	 * @param priceOrig
	 */
	public void syncStatisticsInfo(String price, String priceOrig) {
		// Replaces both totals outright; later adds and removes continue from these values.
		mTotalPrice = new BigDecimal(price);
		mTotalPriceOrig = new BigDecimal(priceOrig);
	}

	/**
	 * Returns the live list, not a copy, so clear() also empties any list a caller got here.
	 */
	public List<CartElement> getCartDishList() {
		return mDishList;
	}

	public String getTotalPrice() {
		return mTotalPrice.toString();
	}

	public String getTotalPriceOrig() {
		return mTotalPriceOrig.toString();
	}

	public boolean isEmpty() {
		if (mDishList == null || mDishList.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Sums the element counts, so two items of 2 and 3 units give 5.
	 */
	public int getTotalCount() {
		if (mDishList == null || mDishList.isEmpty()) {
			return 0;
		}

		int cnt = 0;
		for (int i = 0; i < mDishList.size(); i++) {
			CartElement data = mDishList.get(i);
			cnt += data.getCount();
		}
		return cnt;
	}

	/**
	 * Resets both collections and both totals to zero together so they stay in step.
	 */
	public void clear() {
		mDishList.clear();
		mDishCart.clear();
		mTotalPrice = new BigDecimal(0);
		mTotalPriceOrig = new BigDecimal(0);
	}

	/**接口
	 */
	public interface CartElement extends Serializable {

		/**
		 * Key for the map and for findIndex; elements with equal ids are treated as the same item.
		 */
		String getCartId();

		String getOriginalPrice();

		String getPrice();

		int getCount();

		/**
		 * increase and decrease change the count by a delta; the cart relies on them to move a new
		 * element to the requested number of units.
		 */
		void increase(int deltaCount);

		void decrease(int deltaCount);

		void fillBy(CartElement item);
	}
}
