/*
 * Connects the taste ListView in the host Activity to a TasteAdapter and to a TvBusiness that
 * loads the categories. init must run before any other method, since it creates the adapter and
 * the business object. requestTaste starts the load, and onSuccess passes the returned list to the
 * adapter. A row click moves the check mark, logs a statistic and reports the row's cateId to
 * ITasteClick. onFocus mirrors focus onto the menu bar, the spacer and every row.
 */
package com.taobao.ecoupon.view.index;

import android.app.Activity;
import android.graphics.Rect;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.base.PageData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.model.Taste;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.dd.R;

import java.util.List;

import unnamed.ToastUtil;

public class TasteView implements OnItemClickListener,
        IRemoteBusinessRequestListener, IFocusObserver {

    /**
     * Receives the cateId of the clicked row, which is 0 for the default "no limit" row.
     */
    public interface ITasteClick {
        public void onTasteClick(int cateId);
    }

    DdtLinearLayout mMenuBar;
    DdtLinearLayout mSpace;
    ListView tasteList;
    TvBusiness mShopBusiness;
    TasteAdapter mAdapter;
    Activity mHolder;
    ITasteClick mTasteObserver;

    /**
     * Only stores its arguments. init later looks up views, so the activity's content view must
     * already be set.
     */
    public TasteView(Activity holder, ITasteClick callback) {
        mHolder = holder;
        mTasteObserver = callback;
    }

    public void init() {
        mMenuBar = (DdtLinearLayout) mHolder.findViewById(R.id.ll_menubar);
        mSpace = (DdtLinearLayout) mHolder.findViewById(R.id.ll_space);
        tasteList = (ListView) mHolder.findViewById(R.id.taste_list);
        mAdapter = new TasteAdapter();
        tasteList.setAdapter(mAdapter);
        tasteList.setOnItemClickListener(this);
        tasteList.setVerticalFadingEdgeEnabled(true);
        tasteList.setFadingEdgeLength(52);
        tasteList.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // When keyboard or remote selection lands on a row whose top is scrolled above the
                // list, the list is asked to bring that row into view at once. The empty Rect sits
                // at the child's origin.
                if (view != null && view.getTop() < 0)
                    parent.requestChildRectangleOnScreen(view, new Rect(), true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Registering this object sends onSuccess and onError here.
        mShopBusiness = new TvBusiness();
        mShopBusiness.setRemoteBusinessRequestListener(this);
    }

    public void requestTaste() {
        mShopBusiness.categoryList();
    }

    /**
     * The callback and listener are cleared before destroy, so a late response or click neither
     * updates the adapter nor calls the observer.
     */
    public void destory() {
        mTasteObserver = null;
        mShopBusiness.setRemoteBusinessRequestListener(null);
        mShopBusiness.destroy();
    }

    @Override
    public void onError(BaseRemoteBusiness business, Object context,
                        int requestType, ApiID apiId, ApiResult apiResult) {
        // On failure the server's error text is shown as a toast, and the list keeps its previous
        // rows.
        ToastUtil.showToast(apiResult.getErrDescription());
    }

    @Override
    public void onSuccess(BaseRemoteBusiness business, Object context,
                          int requestType, Object data) {
        // Assumes the result is a PageData whose data is a List<Taste>; any other type throws
        // ClassCastException.
        PageData pd = (PageData) data;
        mAdapter.setCateList((List<Taste>) pd.data);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        List<Taste> list = mAdapter.getCateList();
        if (position >= 0 && position < list.size()) {
            TBS.Adv.itemSelected(CT.ListItem, "首页-切换类目", position);
            mAdapter.refreshStatus(view, position);
            // The callback fires even when refreshStatus did nothing, so clicking the current
            // taste again still reports it.
            if (mTasteObserver != null)
                mTasteObserver.onTasteClick(list.get(position).getCateId());
        }
    }

    public void onFocus(boolean has) {
        mMenuBar.setCustomFocus(has);
        mSpace.setCustomFocus(has);
        mAdapter.refreshStatus(has);
    }
}
