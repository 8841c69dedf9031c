/*
 * Shows the logged-in user's takeout orders as cards in a horizontal Gallery, loading them from
 * TvBusiness page by page as the selection moves. onResume and newIncoming reset paging and
 * request page 1. nextPage sends a request and advances currentPage, onSuccess appends results to
 * mData, which the adapter reads, and onError rolls the counter back. onItemSelected highlights
 * the focused card and requests the next page when the selection nears the loaded end. Clicking a
 * card opens OrderDetailDialog, and with SHOW_FIRST_ORDER the first batch opens the order named by
 * INTENT_KEY_ORDER_ID.
 */
package com.taobao.ecoupon.activity;

import android.os.Bundle;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.base.PageData;
import com.taobao.ecoupon.business.OrderInData;
import com.taobao.ecoupon.business.OrderOutData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.model.UserInfo;
import com.taobao.ecoupon.view.order.INotify;
import com.taobao.ecoupon.view.order.OrderAdapter;
import com.taobao.ecoupon.view.order.OrderDetailDialog;
import com.taobao.ecoupon.view.order.QcodeDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.login.Login;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlipayTask;
import unnamed.ToastUtil;

/**
 * 名称：订单管理
 * 进入方式：首页进入
 */
public class OrderActivity extends DdtBaseActivity implements
		View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener,
		IRemoteBusinessRequestListener, INotify {

	public static final String INTENT_KEY_ORDER_ID = "_order_id";
	public static final String SHOW_FIRST_ORDER = "com.yunos.dd.OrderActivity.showfirstorder";

	/**
	 * Prefetch distance: the next page is requested once the selection is within this many items
	 * of the end of the loaded pages.
	 */
	public static final int REQUEST_PRE = 18;
	/**
	 * Page size; a response with fewer items than this is taken as the last page.
	 */
	public static final int REQUEST_PER = 36;
	public static final String TAG = "com.taobao.ecoupon.activity.OrderActivity";

	OrderAdapter mAdapter;
	Gallery mGallery;
	/**
	 * The adapter reads this list directly, so changes show only after notifyDataSetChanged.
	 */
	List<OrderOutData> mData = new ArrayList<OrderOutData>();
	TvBusiness mBusiness;
	OrderInData mInData = new OrderInData();
	OrderDetailDialog mDialog;
	QcodeDialog mCodeDialog;

	/**
	 * Number of the next page to request, not of the last page received; nextPage advances it as
	 * soon as the request is sent.
	 */
	private int currentPage = 1;
	/**
	 * Taken from a response only while it is still 0, so normally from the first page.
	 */
	private int total = 0;
	boolean hasMore = true;
	boolean showFirstOrder = false;

	/**
	 * Card currently enlarged and highlighted, kept so it can be restored when the selection moves
	 * or focus leaves.
	 */
	private View mLastSelectItem;
	private View mEmpty;
	private View mManageBtnLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		mDialog = new OrderDetailDialog(OrderActivity.this, this);
		mCodeDialog = new QcodeDialog(OrderActivity.this);
		mCodeDialog.setDismissNotify(this);
		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setOnFocusChangeListener(this);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnItemClickListener(this);
		mAdapter = new OrderAdapter(mData);
		mGallery.setAdapter(mAdapter);
		mBusiness = new TvBusiness();
		mBusiness.setRemoteBusinessRequestListener(this);
		mEmpty = findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		mManageBtnLayout = findViewById(R.id.manage_btn_layout);
		mManageBtnLayout.setVisibility(View.GONE);
		// Read once here; onSuccess clears it after opening an order, so the automatic opening
		// happens only for the first batch.
		showFirstOrder = getIntent().getBooleanExtra(SHOW_FIRST_ORDER, false);
		findViewById(R.id.manage_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TBS.Page.ctrlClicked(CT.Button, "订单-管理订单");

						mCodeDialog.show();
					}
				});
		// The indicator stays until onSuccess or onError; the request itself is sent by onResume,
		// which runs after onCreate.
		showLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlipayTask.reset();
		// The listener is detached before destroy, so this activity is no longer registered for
		// results.
		mBusiness.setRemoteBusinessRequestListener(null);
		mBusiness.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UserInfo.isLogin()) {
			((TextView) findViewById(R.id.title))
					.setText(Login.getInstance(null).getNick() + "的外卖订单");
		}
		// Every resume reloads from page 1, the first start included.
		currentPage = 1;
		hasMore = true;
		mData.clear();
		mAdapter.notifyDataSetChanged();
		nextPage();
	}

	@Override
	public void onError(BaseRemoteBusiness business, Object context, int requestType,
			ApiID apiId, ApiResult apiResult) {
		dismissLoading();
		// If handleSidError does not take the error, the failed page becomes the next page to
		// request again, undoing nextPage's increment, and the server's message is shown.
		if (!handleSidError(mBusiness, apiId, apiResult)) {
			currentPage--;
			ToastUtil.showToast(apiResult.getErrDescription());
		}
		checkEmpty();
	}

	private void checkEmpty() {
		if (mData.isEmpty()) {
			mEmpty.setVisibility(View.VISIBLE);
			mManageBtnLayout.setVisibility(View.GONE);
		} else {
			mEmpty.setVisibility(View.GONE);
			mManageBtnLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(BaseRemoteBusiness business, Object context, int requestType,
			Object data) {
		dismissLoading();
		@SuppressWarnings("unchecked")
		PageData<OrderOutData> pd = (PageData<OrderOutData>) data;
		if (pd != null && pd.data != null) {
			if (total == 0) {
				total = pd.totalnum;
			}
			int len = pd.data.size();
			if (len > 0) {
				mData.addAll(pd.data);
				// The sizes match only when the list was empty before this batch, that is, on the
				// first page after a reset; only then does the Gallery get focus.
				if (mData.size() == pd.data.size()) {
					mGallery.setFocusable(true);
					mGallery.requestFocus();
					if (showFirstOrder) {
						showFirstOrder = false;
						// Falls back to the first card when the intent carries no id or no order
						// in this batch matches it.
						int idx = 0;
						String id = getIntent().getStringExtra(
								INTENT_KEY_ORDER_ID);
						if (!TextUtils.isEmpty(id)) {
							for (int i = 0; i < mData.size(); i++) {
								OrderOutData order = mData.get(i);
								if (id.equals(order.getOrderId())) {
									idx = i;
									break;
								}
							}
						}
						mGallery.setSelection(idx);
						// Calls the click handler directly with a null parent and view, which it
						// does not read, to open the detail dialog.
						onItemClick(null, null, idx, 0);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			// A short page ends paging until the list is reloaded from page 1.
			if (len < REQUEST_PER) {
				hasMore = false;
			}
		}
		checkEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position <= mData.size()) {
			TBS.Adv.itemSelected(CT.ListItem, "订单-订单详情", position);
			OrderOutData order = mData.get(position);
			mDialog.setOrder(order.getOrderId());
			mDialog.show();
		}
	}

	/**
	 * The request is asynchronous; its result arrives in onSuccess or onError, and onError may
	 * move currentPage back.
	 */
	private void nextPage() {
		mInData.setP(currentPage);
		mBusiness.getMyTakeoutList(mInData);
		currentPage++;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the previous highlight first; a new one is applied only while the Gallery itself
		// has focus.
		onNothingSelected(null);
		if (parent.isFocused()) {
			if (view != null) {
				view.setScaleX(1.15f);
				view.setScaleY(1.15f);
				view.setBackgroundResource(R.drawable.theme2_btn_card_selected);
				mLastSelectItem = view;
			}
		}
		if (hasMore) {
			// load the next page once the selection comes within REQUEST_PRE items of the loaded end
			int offset = position - (currentPage - 1) * REQUEST_PER;
			if (offset >= -REQUEST_PRE) {
				nextPage();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (mLastSelectItem != null) {
			mLastSelectItem.setScaleX(1.0f);
			mLastSelectItem.setScaleY(1.0f);
			mLastSelectItem.setBackgroundResource(R.drawable.theme2_btn_card);
			mLastSelectItem = null;
		}
	}

	@Override
	public void newIncoming() {
		// INotify callback: drops the loaded orders and starts paging again from page 1.
		currentPage = 1;
		hasMore = true;
		mData.clear();
		nextPage();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Gallery gallery = (Gallery) v;
		// On gaining focus with cards present, the current selection goes back through
		// onItemSelected, which restores its highlight and may prefetch; otherwise the highlight
		// is cleared.
		if (hasFocus && mAdapter.getCount() > 0) {
			onItemSelected(gallery, gallery.getSelectedView(),
					gallery.getSelectedItemPosition(), 0);
		} else {
			onNothingSelected(null);
		}
	}

	@Override
	protected String getPageName() {
		return "订单-首页";
	}
}
