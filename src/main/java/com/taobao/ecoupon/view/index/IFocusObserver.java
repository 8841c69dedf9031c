package com.taobao.ecoupon.view.index;

/**
 * Told by ShopView when the shop grid's focus changes (true when the grid loses it). A top-level
 * type: nested in ShopView it made TasteView (which implements it) and ShopView (which implements
 * TasteView.ITasteClick) depend on each other, a cyclic inheritance javac rejects.
 */
public interface IFocusObserver {
	/**
	 * true means the grid just lost the focus. false means it gained it.
	 */
	void onFocus(boolean has);
}
