/*
 * Runs the home screen's shop grid: it loads shops page by page from TvBusiness and feeds them to
 * a ShopAdapter that shares the mData list. init must be called before any taste click, since it
 * looks up the grid, empty view and right panel. onTasteClick resets the request and asks for page
 * 1, and TVGridView then calls next on each down press to fetch further pages ahead of the
 * selection. onSuccess appends pages and stops paging once a page is short, while onError rolls
 * the page counter back so the page can be requested again. Focus changes on the grid are mirrored
 * to the right panel and reported to an optional observer.
 */
package com.taobao.ecoupon.view.index;

import android.content.Intent;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.imagebinder.ImagePoolBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.ecoupon.activity.StoreDetailItemsActivity;
import com.taobao.ecoupon.base.PageData;
import com.taobao.ecoupon.business.ShopListApiData;
import com.taobao.ecoupon.business.ShopListOutData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

public class ShopView implements View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		IRemoteBusinessRequestListener, TVGridView.IRequestHandler, TasteView.ITasteClick {
	/**
	 * Request code used when opening a shop's detail activity.
	 */
	public static final int REQUEST_SHOP = 0x10;
	/**
	 * How many items before the end of the loaded pages the next page is requested.
	 */
	public static final int REQUEST_PRE = 18;
	/**
	 * Page size used to decide both the prefetch threshold and when a short page means no more
	 * data.
	 */
	public static final int REQUEST_PER = 36;
	
	DdtLinearLayout mRightWrap;
	View mEmpty, mLastSelected;
	TVGridView mList;
	ShopAdapter mGridAdapter;
	IFocusObserver mObserver;
	List<ShopListOutData> mData = new ArrayList<ShopListOutData>();
	private float mUnselectAlpha = 0.8f;
	/**
	 * Number of the next page to request; it starts at 1 and is incremented as soon as a request
	 * is sent.
	 */
	private int currentPage = 1;
	private int total = 0;
	boolean hasMore = true;
	DdtBaseActivity mHolder;
	TvBusiness mBusiness;
	ShopListApiData mInData;
	ImageBinder mBinder;
	
	public ShopView(DdtBaseActivity activity) {
		mHolder = activity;
		mBusiness = new TvBusiness();
		mBusiness.setRemoteBusinessRequestListener(this);
		mInData = new ShopListApiData();
		mBinder = new ImagePoolBinder("ShopView",
				TaoApplication.context, 1, 2);
	}
	
	public void destory() {
		mObserver = null;
		mBinder.destroy();
		mBusiness.setRemoteBusinessRequestListener(null);
		mBusiness.destroy();
	}
	
	public void resume() {
		mBinder.resume();
	}
	
	public void stop() {
		mBinder.stop();
	}
	
	public void init() {
		mEmpty = mHolder.findViewById(R.id.shop_list_empty);
		mRightWrap = (DdtLinearLayout) mHolder.findViewById(R.id.right_layout);
		mGridAdapter = new ShopAdapter(mData, mBinder);
		mList = (TVGridView) mHolder.findViewById(R.id.shop_list);
		mList.setUnselectedAlpha(mUnselectAlpha);
		mList.setOnFocusChangeListener(this);
		mList.setHanlder(this);
		mList.setAdapter(mGridAdapter);
		mList.setOnItemClickListener(this);
		mList.setVerticalFadingEdgeEnabled(true);
	}
	
	/**
	 * The default city id and zero coordinates are used when there is no delivery address or its
	 * city code is empty; otherwise all three come from that address.
	 */
	private void resetRequest() {
		hasMore = true;
		currentPage = 1;
		mInData.clear();
		Address ad = Address.getDeliveryAddress();
		Double posx = 0d;
		Double posy = 0d;
		String cityId = "330100";
		if (ad != null && !TextUtils.isEmpty(ad.getCitycode())) {
			cityId = ad.getCitycode();
			posx = ad.getPosx();
			posy = ad.getPosy();
		}
		mInData.setX(posx);
		mInData.setY(posy);
		mInData.setCity(cityId);
		
		mInData.setP(0);
		mInData.setO("0");
		mInData.setNick(UserInfo.getUserName());
	}
	
	private void nextPage() {
		mInData.setP(currentPage);
		mBusiness.getTakeoutList(mInData);
		// The counter moves on at send time, so further down presses while the request is pending
		// test against the next threshold instead of sending the same page again.
		currentPage++;
	}
	
	@Override
	public void onError(BaseRemoteBusiness business, Object request,
			int requestType, ApiID apiId, ApiResult error) {
		mList.setVisibility(View.VISIBLE);
		// Undoes the increment from nextPage, so the failed page is sent again on a later down
		// press.
		currentPage--;
		checkEmpty();
		mHolder.dismissLoading();
	}
	
	private void checkEmpty() {
		if (mData.isEmpty()) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onSuccess(BaseRemoteBusiness business, Object request,
			int requestType, Object obj) {
		mList.setVisibility(View.VISIBLE);
		
		@SuppressWarnings("unchecked")
		PageData<ShopListOutData> data = (PageData<ShopListOutData>) obj;
		
		// 如果数据为空则不能再发送请求了
		if (data != null && data.data != null) {
			// The total is taken from the first response that has data and is not reset by
			// resetRequest.
			if (total == 0) {
				total = data.totalnum;
			}
			
			if (data.data.size() > 0) {
				// The selection is set to the first cell only when the first page arrives into an
				// empty list.
				if (mData.size() == 0) {
					mList.setSelection(0);
				}
				
				// 获取下一页数据成功
				mData.addAll(data.data);
				mGridAdapter.notifyDataSetChanged();
			}
			// A page shorter than REQUEST_PER, including an empty one, ends paging until the next
			// reset.
			if (data.data.size() < REQUEST_PER) {
				hasMore = false;
			}
		}
		
		checkEmpty();
		mHolder.dismissLoading();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TBS.Adv.itemSelected(CT.ListItem, "首页-查看店铺", position);
		Intent intent = new Intent(mHolder, StoreDetailItemsActivity.class);
		intent.putExtra("_shop_id", mData.get(position).getTakeoutShopId());
		mHolder.startActivityForResult(intent, REQUEST_SHOP);
	}

	@Override
	public void next(int currentSelection) {
		// Prefetch fires once the selection reaches half a page before the loaded end: after page
		// 1 is sent, currentPage is 2 and the threshold is 2*0+36-18 = 18, so a down press from
		// position 18 or later requests page 2, and the next threshold is 54.
		if (hasMore && currentSelection >= (currentPage - 1) * REQUEST_PER - REQUEST_PRE) {
			nextPage();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The right panel shows the grid's focus through its custom state, while the observer gets
		// the opposite value.
		mRightWrap.setCustomFocus(hasFocus);
		if (mObserver != null) {
			mObserver.onFocus(!hasFocus);
		}
	}
	
	public void setFocusObserver(IFocusObserver observer) {
		this.mObserver = observer;
	}

	@Override
	public void onTasteClick(int tasteId) {
		// The shared list is emptied and the adapter is refreshed before the view hides, so the
		// grid never draws stale shops for the new taste.
		mData.clear();
		mGridAdapter.notifyDataSetChanged();
		mList.setVisibility(View.GONE);
		mEmpty.setVisibility(View.GONE);
		mHolder.showLoading();
		// A page still coming for the previous taste is dropped with its business object.
		mBusiness.destroy();
		mBusiness = new TvBusiness();
		mBusiness.setRemoteBusinessRequestListener(this);
		resetRequest();
		mInData.setTaste(tasteId);
		nextPage();
	}
}
