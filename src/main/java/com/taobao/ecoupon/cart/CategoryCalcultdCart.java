/*
 * Adds to the cart a per-category counter, kept apart from the dish counts. Each increase or
 * decrease moves a category's number by one. An entry is dropped when it reaches zero, so a
 * missing category reads as 0. clear resets the counters along with the cart.
 */
package com.taobao.ecoupon.cart;

import java.util.HashMap;
import java.util.Map;

public class CategoryCalcultdCart extends BaseCart {

	private static final long serialVersionUID = 2458710635131745330L;
	/**
	 * Counts calls to increaseCategory, not units: adding 3 portions of one dish through the
	 * cart's add methods alone does not change it.
	 */
	private Map<String, Integer> mCategorySumCounter = new HashMap<String, Integer>();

	/**对单个分类++
	 * @param categoryId
	 */
	public void increaseCategory(String categoryId) {
		// A missing or null entry starts at 1; otherwise the stored value grows by one.
		Integer localCount = Integer.valueOf(0);
		if (mCategorySumCounter.containsKey(categoryId)) {
			localCount = mCategorySumCounter.get(categoryId);
			if (localCount != null) {
				mCategorySumCounter.put(categoryId, localCount.intValue() + 1);
			} else {
				mCategorySumCounter.put(categoryId, Integer.valueOf(1));
			}
		} else {
			mCategorySumCounter.put(categoryId, Integer.valueOf(1));
		}
	}

	/**单个分类--
	 * @param categoryId
	 */
	public void decreaseCategory(String categoryId) {
		// Removes the entry when it would reach 0, e.g. 1 goes to absent; an unknown category is
		// ignored.
		Integer localCount = Integer.valueOf(0);
		if (mCategorySumCounter.containsKey(categoryId)) {
			localCount = mCategorySumCounter.get(categoryId);
			if (localCount != null) {
				int dest = localCount.intValue() - 1;
				if (dest > 0) {
					mCategorySumCounter.put(categoryId, Integer.valueOf(dest));
				} else {
					mCategorySumCounter.remove(categoryId);
				}
			}
		}
	}

	
	/**获取分类数量
	 * @param categoryId
	 * @return
	 */
	public int getCategoryCountByCategoryId(String categoryId) {
		// Returns 0 for an unknown category or a null entry.
		Integer localCount = Integer.valueOf(0);
		if (mCategorySumCounter.containsKey(categoryId)) {
			localCount = mCategorySumCounter.get(categoryId);
			if (localCount != null) {
				return localCount.intValue();
			}
			return 0;
		}
		return 0;
	}

	public void clear() {
		super.clear();
		mCategorySumCounter.clear();
	}

}
