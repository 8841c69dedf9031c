/*
 * Holds one store's order cart, with store and shop ids, guest count, types and a cached note. It
 * also rebuilds its contents against fresh data. syncWithStore checks each cart dish against the
 * store's category lists and keeps only dishes that are still offered and not sold out, recounting
 * their categories. syncWithCart checks each dish against cart view items from the server. It
 * drops deleted or sold-out ones into an expired list and caps the rest at their buyable number,
 * and getExpriodDishString reports both lists as text. Both syncs snapshot the current list, call
 * clear() and re-add what survives.
 */
package com.taobao.ecoupon.cart;

import android.text.TextUtils;

import com.taobao.ecoupon.model.CartDishItem;
import com.taobao.ecoupon.model.CartViewItem;
import com.taobao.ecoupon.model.DishCategory;
import com.taobao.ecoupon.model.DishItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.NumberUtil;

public class DiandianCart extends CategoryCalcultdCart {

	private static final long serialVersionUID = 8687771479626508339L;

	/**
	 * getBizId returns the shop id for TYPE_WAIMAI and the store id for any other type.
	 */
	public final static int TYPE_ORDER = 1;
	public final static int TYPE_WAIMAI = 2;
	private String mStoreId;
	private String mShopId;
	private String mStoreName;
	private String mTargetOrderId;
	/**
	 * Category list that the no-argument syncWithStore uses; set through setStoreDish.
	 */
	private List<DishCategory> mStoreDishCategorys;
	/**
	 * A new cart counts one customer unless the constructor or setCustomerCount says otherwise.
	 */
	private int mCustomerCount = 1;
	private int mShopType = 0;
	private int mServeType = 0;
	private int mDishType = TYPE_ORDER;
	private String mCachedNote;
	/**
	 * Created lazily when the first item is recorded, and refilled by each syncWithCart.
	 */
	private List<CartElement> mExpriodItems;
	private List<CartElement> mNotEnoughItems;
	private String mMobile;

	public DiandianCart() {
	}

	public DiandianCart(String storeId) {
		mStoreId = storeId;
	}

	public DiandianCart(String storeId, int customerCount) {
		this(storeId);
		mCustomerCount = customerCount;
	}

	/**
	 * Also drops the cached note, so both sync methods, which call clear(), reset the note too.
	 */
	public void clear() {
		super.clear();
		mCachedNote = null;
	}

	/**获取过期菜品string
	 * @return
	 */
	public String getExpriodDishString() {
		// Writes one line per expired item naming it as sold out, then one per under-stock item
		// with the count it can still have.
		StringBuilder expriodNames = new StringBuilder();
		if (mExpriodItems == null || mExpriodItems.isEmpty()) {

		} else {
			for (CartElement item : mExpriodItems) {
				expriodNames.append(((DiandianCartElement) item).getName()).append(" ").append("卖光了").append('\n');
			}
		}
		if (mNotEnoughItems == null || mNotEnoughItems.isEmpty()) {

		} else {
			for (CartElement item : mNotEnoughItems) {
				expriodNames.append(((DiandianCartElement) item).getName()).append(" ").append("仅可购买")
						.append(item.getCount()).append("份").append('\n');
			}
		}
		// Returns null rather than an empty string when there is nothing to report.
		return (expriodNames.length() > 0) ? expriodNames.toString() : null;
	}

	/**与商店同步
	 */
	public void syncWithStore() {
		// Does nothing until setStoreDish has supplied a category list.
		if (mStoreDishCategorys != null) {
			syncWithStore(mStoreDishCategorys);
		}
	}
	/**与商店同步
	 * @param newCategorys
	 */
	public void syncWithStore(List<DishCategory> newCategorys) {

		// 本地缓存一个cartDishList
		ArrayList<CartElement> currentCartDishList = new ArrayList<CartElement>();
		// A copy is needed because getCartDishList returns the live list, which clear() empties
		// next.
		currentCartDishList.addAll(getCartDishList());

		// 清空购物车，重新获取
		clear();

		// Dishes with no match in the new categories are dropped without being recorded anywhere.
		int citemCount = currentCartDishList.size();
		for (int i = 0; i < citemCount; i++) {
			DiandianCartElement citem = (DiandianCartElement) currentCartDishList.get(i);

			boolean oldDishFound = false;
			for (int ic = 0; ic < newCategorys.size(); ic++) {
				DishCategory catItem = newCategorys.get(ic);
				if ((catItem.getItemList() != null) && !catItem.getItemList().isEmpty()) {
					List<DishItem> itemList = catItem.getItemList();

					for (int id = 0; id < itemList.size(); id++) {
						DishItem ditem = itemList.get(id);
						// A dish matches on dish id, and only while it is not sold out.
						if ((citem.getDishId().equals(ditem.getDishId()) == true) && (ditem.isSoldOut() == false)) {
							boolean isDishIdEqual = false;
							boolean isSkuIdEqual = false;
							/*判断原购物车中的skuId和新获取的商品的skuId是否一致*/
							if (ditem.getSkuIdsList() == null && citem.getSkuId().equals(ditem.getSkuId())) {
								// With no sku list, the dish's single sku id must equal the cart's
								// sku id; with a list, the cart's sku id must be in it.
								isDishIdEqual = true;
							}
							if (ditem.getSkuIdsList() != null && ditem.getSkuIdsList().contains(citem.getSkuId())) {
								isSkuIdEqual = true;
							}
							if (isDishIdEqual || isSkuIdEqual) {
								// 菜品从新获取的列表中存在，需要恢复到购物车中
								int count = citem.getCount();
								// The count was read before fillBy, and addDish then sets the
								// refreshed element back to it, because the cart was cleared and
								// the element goes in as new.
								citem.fillBy(ditem);
								addDish(citem, count);
								oldDishFound = true;
								// The dish counts once in each of its comma-separated categories,
								// e.g. "3,7" raises both; with none listed, the enclosing
								// category's id is used.
								if (!TextUtils.isEmpty(ditem.getCateId())) {
									String[] cateIds = ditem.getCateId().split(",");
									for (int idi = 0; idi < cateIds.length; idi++) {
										increaseCategory(cateIds[idi]);
									}
								} else {
									increaseCategory(catItem.getId());
								}
							}
						}
						// The first matching dish in the first matching category wins; both loops
						// stop there.
						if (oldDishFound) {
							break;
						}
					}
				}
				if (oldDishFound) {
					break;
				}
			}
		}
	}

	/**与购物车同步
	 * @param cartViewItemList
	 */
	public void syncWithCart(List<CartViewItem> cartViewItemList) {

		// 清空本地失效缓存
		clearExpriodItems();

		// 本地缓存一个没有验证的cartDishList
		ArrayList<CartElement> currentCartDishList = new ArrayList<CartElement>();
		// Snapshot taken for the same reason as in syncWithStore: clear() empties the live list.
		currentCartDishList.addAll(getCartDishList());

		// 清空购物车并重新验证所有的菜品
		clear();
		int citemCount = currentCartDishList.size();
		for (int i = 0; i < citemCount; i++) {
			DiandianCartElement cditem = (DiandianCartElement) currentCartDishList.get(i);
			
			for (int ic = 0; ic < cartViewItemList.size(); ic++) {
				
				CartViewItem cvitem = cartViewItemList.get(ic);
				
				if (cditem.getCartId().equals(cvitem.getCartId())) {// 判定是否是同一个菜品的标记,因为兼容了多规格的实现
					// Deleted items (status 0 or below) and sold-out items go to the expired list
					// and are not re-added.
					if (cvitem.getStatus() <= 0) {
						// 菜品处于删除状态
						putExpiredItems(cditem);
					} else {
						if (cvitem.isSoldOut()) {
							putExpiredItems(cditem);
						} else {
							if (!cvitem.isCouldBuy()) {
								// For an item that cannot be bought in full, a separate
								// CartDishItem copy at the buyable count goes to the not-enough
								// list for the message.
								cditem.setCount(cvitem.getCouldBuyNum());
								// 库存不足，简化菜品
								CartDishItem simpleItem = new CartDishItem();
								simpleItem.fillBy(cditem);
								putNotEnoughItems(simpleItem);
							}
							// Every surviving item, short or not, is re-added at the server's
							// buyable number, not its old count.
							int count = cvitem.getCouldBuyNum();
							cditem.fillBy(cvitem);
							cditem.setCount(count);
							// 加回购物车中
							addDish(cditem, count);
							// clear() emptied the category counts; the dish counts again in each
							// of its comma-separated categories, as in syncWithStore.
							String cateIds = ((DishItem) cditem).getCateId();
							if (!TextUtils.isEmpty(cateIds)) {
								for (String cateId : cateIds.split(",")) {
									increaseCategory(cateId);
								}
							}
						}
					}
					// Only the first cart view item with the same cart id is used; dishes with no
					// match are dropped silently.
					break;
				}
			}
		}
	}

	/**购物车过期处理
	 */
	private void clearExpriodItems() {
		// Empties the lists in place rather than replacing them.
		if ((mExpriodItems != null) && (!mExpriodItems.isEmpty())) {
			mExpriodItems.clear();
		}
		if ((mNotEnoughItems != null) && (!mNotEnoughItems.isEmpty())) {
			mNotEnoughItems.clear();
		}
	}

	/**过期的数据
	 * @param element
	 */
	private void putExpiredItems(CartElement element) {
		if (mExpriodItems == null) {
			mExpriodItems = new ArrayList<CartElement>();
		}
		mExpriodItems.add(element);
	}

	private void putNotEnoughItems(CartElement element) {
		if (mNotEnoughItems == null) {
			mNotEnoughItems = new ArrayList<CartElement>();
		}
		mNotEnoughItems.add(element);
	}

	public String getTotalPriceReserve() {
		// Recomputed from the list, not taken from the running totals: an item with a resDiscount
		// above 0 counts at its original price, otherwise at its price, e.g. 2 units at 8
		// (original 10) add 20 with a discount and 16 without; every element must be a
		// CartDishItem.
		BigDecimal result = new BigDecimal("0");
		int size = getCartDishList().size();
		for (int i = 0; i < size; i++) {
			CartDishItem item = (CartDishItem) getCartDishList().get(i);
			if (!TextUtils.isEmpty(item.getResDiscount())
					&& (NumberUtil.toDouble(item.getResDiscount()) > 0)) {
				result = result.add(new BigDecimal(item.getOriginalPrice()).multiply(new BigDecimal(
						item.getCount())));
			} else {
				result = result.add(new BigDecimal(item.getPrice()).multiply(new BigDecimal(item
						.getCount())));
			}
		}
		return result.toString();
	}

	public String getStoreId() {
		return mStoreId;
	}

	public String getShopId() {
		return mShopId;
	}

	public String getBizId() {
		if (mDishType == TYPE_WAIMAI) {
			return mShopId;
		} else {
			return mStoreId;
		}
	}

	public void setShopId(String shopId) {
		mShopId = shopId;
	}

	public void setStoreDish(List<DishCategory> dishs) {
		mStoreDishCategorys = dishs;
	}

	public void setTargetOrderId(String orderId) {
		mTargetOrderId = orderId;
	}

	public String getTargetOrder() {
		return mTargetOrderId;
	}

	public void setStoreName(String storeName) {
		mStoreName = storeName;
	}

	public String getStoreName() {
		return mStoreName;
	}

	public void setCachedNote(String note) {
		mCachedNote = note;
	}

	public String getCachedNote() {
		return mCachedNote;
	}

	public List<DishCategory> getStoreDish() {
		return mStoreDishCategorys;
	}

	public void setServeType(int serveType) {
		mServeType = serveType;
	}

	public int getServeType() {
		return mServeType;
	}

	public void setShopType(int shopType) {
		mShopType = shopType;
	}

	public int getShopType() {
		return mShopType;
	}

	public void setCustomerCount(int customerCount) {
		mCustomerCount = customerCount;
	}

	public int getCustomerCount() {
		return mCustomerCount;
	}

	public void setDishType(int dishType) {
		mDishType = dishType;
	}

	public int getDishType() {
		return mDishType;
	}

	/**菜品接口
	 */
	public interface DiandianCartElement extends CartElement {

		/**菜品id
		 * @return
		 */
		public String getDishId();

		/**sku
		 * @return
		 */
		public String getSkuId();

		public void setCount(int count);

		public String getName();
	}


	public interface DiandianSkuElement {
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

}
