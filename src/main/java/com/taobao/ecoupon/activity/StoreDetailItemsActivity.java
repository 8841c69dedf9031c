/*
 * Shows one shop's dish menu on a focus-driven screen: a category list on the left, a dish grid on
 * the right and the cart in a right-side drawer. onCreate sets the layout and adds
 * DetailItemsFragment. That fragment's onCreateView hands its views to this activity's fields, and
 * its first onResume calls initData and then loadData. The store-detail response goes through
 * onSuccess to setDetailItemsView, which builds the categories, binds the shop's cart from
 * CartSessionHolder and creates the adapters. Dish clicks and plus/minus actions change mDishCart,
 * then refresh the adapters, the count badge and the session cart. Opening the drawer queries the
 * cart from the server, and performCartInfoRefresh applies the answer.
 */
package com.taobao.ecoupon.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.yunos.dd.R;
import com.taobao.ecoupon.adapter.DishCategoryAdapter;
import com.taobao.ecoupon.adapter.DishItemAdapter;
import com.taobao.ecoupon.business.StoreItemsDetailInData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.CartDishItem;
import com.taobao.ecoupon.model.DishCategory;
import com.taobao.ecoupon.model.DishItem;
import com.taobao.ecoupon.model.StoreItemsDetailOutData;
import com.taobao.ecoupon.view.FocusRemainGridView;
import com.taobao.ecoupon.view.SelectionDstOutListView;
import com.taobao.ecoupon.view.cart.CartDeleteConfirmDialog;
import com.taobao.ecoupon.view.cart.ClearCacheConfirmDialog;
import com.taobao.ecoupon.view.cart.DishCartFragment;
import com.taobao.ecoupon.view.cart.DishItemActionsView;
import com.taobao.ecoupon.view.cart.DishSkusSelectorDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AlipayTask;
import unnamed.CartSessionHolder;
import unnamed.BlurTaskManager;
import unnamed.ToastUtil;

/**
 * Serves as the listener for the drawer, for focus changes, for both network requests and for cart
 * deletions, so the callbacks below all share the same fields.
 */
public class StoreDetailItemsActivity extends DdtBaseActivity implements DrawerLayout.DrawerListener,
        View.OnFocusChangeListener, IRemoteBusinessRequestListener,CartDeleteConfirmDialog.OnCartDeleteCallback{

    /** 店铺ID的Intent参数键 */
    public static final String INTENT_KEY_SHOP_ID = "_shop_id";

    /**
     * Left category list. It is assigned in DetailItemsFragment.onCreateView and stays null until
     * that runs.
     */
    private SelectionDstOutListView mDishCategory;

    /**
     * Right dish grid. Its DishItemAdapter is created once in setDetailItemsView and then reused
     * for every category switch.
     */
    private FocusRemainGridView mDishList;

    /**
     * Badge that shows the cart's total count. It is also the target of the add-dish fly
     * animation.
     */
    private TextView mTotalCartIcon;

    /**
     * Read from the intent in initData. It keys the cart lookup, the store request and every cart
     * query.
     */
    private String mShopId;

    /**
     * Filled by prepareDishList: maps each non-empty category's id to its index in the list the
     * server returned. A duplicate id keeps the later index.
     */
    private Map<String, Integer> mCategoryIdToIndex;

    /**
     * For each non-empty category index, the offset of its first dish in the combined list.
     * Categories sized 3, 0 and 2 give 0→0 and 2→3.
     */
    private SparseArray<Integer> mCategoryStartIndex;

    /**
     * Non-empty categories in server order, with the synthetic "全部" (all) category inserted at
     * position 0.
     */
    private List<DishCategory> mCategoryList;

    /**
     * Created in initData; destroyed and nulled in onDestroy. Code that sends a request needs
     * initData to have run first.
     */
    private TvBusiness mBusiness;

    /**
     * This shop's cart, either taken from CartSessionHolder or newly created in
     * setDetailItemsView. It is written back to the holder after each change so the session keeps
     * the latest copy.
     */
    private DiandianCart mDishCart;

    /**
     * Cart fragment declared in the layout's cart_container. initViews finds it right after
     * setContentView.
     */
    private DishCartFragment mCartFragment;

    /**
     * True only after focus on store_more opened the drawer. While it is set, dispatchKeyEvent
     * lets the cart fragment see keys first. Every path that closes the drawer in code resets it.
     */
    private AtomicBoolean mCartOpened = new AtomicBoolean(false);

    private DrawerLayout mDrawerLayout;

    private View mMainContentView;

    /**
     * Created lazily on the first minus press at a count of 1, then reused.
     */
    private CartDeleteConfirmDialog mDeleteConfirmDialog;

    /**
     * Created lazily on the first click on a dish with SKUs. It is bound to the mDishCart that
     * exists at that moment.
     */
    private DishSkusSelectorDialog mDishSkuSelectorDialog;

    /**
     * Created in onCreate before the fragment transaction, so DetailItemsFragment.onCreateView can
     * attach it to the blur view.
     */
    private BlurTaskManager mBlurTaskManager;

    private ImageView mBlurEffect;

    /**
     * Id of the cart query still in flight. queryCartData cancels it before sending a new one, so
     * older responses do not arrive after newer ones.
     */
    private ApiID mQueryCartApiID;
    
    /**
     * The layout's views are not available here: they come later from the fragment, because the
     * fragment commit is asynchronous.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBlurTaskManager = new BlurTaskManager();

        // 初始化布局
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.delivery_detail_items_view);

        // The menu fragment is added through a commit, so its views exist only after the fragment
        // manager runs onCreateView. That is why no view fields are read in this method.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.details_container, new DetailItemsFragment());
        transaction.commit();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);

        mCartFragment = (DishCartFragment) getSupportFragmentManager().findFragmentById(R.id.cart_container);
        mCartFragment.setDrawerLayout(mDrawerLayout);
        mCartFragment.setOnSunmitCallback(mOnSunmitCallback);

        mDrawerLayout.setDrawerListener(this);

        findViewById(R.id.TN_landscappe).bringToFront();

    }

    /**
     * Runs when the cart fragment submits an order. It returns early if mBusiness does not exist
     * yet, that is, before initData. A payWay of 0 is logged as confirm-order, and any other value
     * is logged with the cash-on-delivery label.
     */
    private DishCartFragment.OnSunmitCallback mOnSunmitCallback = new DishCartFragment.OnSunmitCallback() {

        @Override
        public void onSubmit(String ymd, String hm, String addressid,int payWay) {
            if (mCartFragment == null || mBusiness == null) {
                return;
            }
            mBusiness.optionCartSubmit(
                    mCartFragment.optionCartSubmitInData(mShopId, ymd, hm, addressid, payWay),
                    mCartFragment.onSubmitRequestListener());
            TBS.Page.ctrlClicked(CT.Button,
                    payWay == 0 ? "下单-确认下单" : "下单-货到付款");
            showLoading();
        }

    };

    /**
     * Must run after the fragment's onCreateView, because it writes to mTotalCartIcon. It must
     * also run before loadData or queryCartData, which both use the mBusiness created here.
     */
    private void initData() {
        Intent intent = getIntent();
        mShopId = intent.getStringExtra(INTENT_KEY_SHOP_ID);

        setViewText(R.id.store_name, "");
        mTotalCartIcon.setText("0");

        mBusiness = new TvBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
    }

    /**
     * The response comes back through onSuccess or onError with T_GET_DETAIL_ITEMS. Both of those
     * dismiss the loading indicator shown here.
     */
    private void loadData() {
        StoreItemsDetailInData requestData = new StoreItemsDetailInData();
        requestData.setTakeoutShopId(mShopId);
        requestData.setType(2);
        mBusiness.setRemoteBusinessRequestListener(this);
        mBusiness.getStoreItemsDetail(requestData);
        showLoading();
    }

    /**
     * Does nothing when there is no cart fragment. The result arrives as T_OPTION_CART, and both
     * callbacks hide the progress shown here.
     */
    private void queryCartData() {
        if (mCartFragment != null) {
            mCartFragment.showCartLoadingProgress(true);
            if (mQueryCartApiID != null) {
                ApiRequestMgr.getInstance().cancelConnect(mQueryCartApiID);
            }
            mQueryCartApiID = mBusiness.optionCartQuery(
                    mCartFragment.optionCartQueryInData(mShopId), this);
        }
    }
    
	/**
	 * Retrying re-sends only the cart query, not the store detail request.
	 */
	@Override
	public void retryRequest() {
		queryCartData();
	}

    @Override
    public void onError(BaseRemoteBusiness businessObj, Object context, int requestType,
            ApiID apiID, ApiResult apiResult) {
        // Dispatches on the request type. A failed detail load replaces the menu with an error
        // message. For a failed cart query, handleSidError gets the first chance; if it does not
        // handle the error, the progress is hidden and a toast is shown. Other types are ignored.
        switch (requestType) {
            case TvBusiness.T_GET_DETAIL_ITEMS:
                showErrorView("获取信息失败，请稍后再试");
                dismissLoading();
                break;
            case TvBusiness.T_OPTION_CART:
                if (!handleSidError(businessObj, apiID, apiResult)) {
                    mCartFragment.showCartLoadingProgress(false);
                    Toast.makeText(this, "购物车刷新失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onSuccess(BaseRemoteBusiness businessObj, Object context, int requestType, Object data) {
        // The same two request types as onError. A cart response first stops the cart progress and
        // then goes to performCartInfoRefresh.
        switch (requestType) {
            case TvBusiness.T_GET_DETAIL_ITEMS:
                dismissLoading();
                performDisplayDetailItems(data);
                break;
            case TvBusiness.T_OPTION_CART:
                mCartFragment.showCartLoadingProgress(false);
                performCartInfoRefresh(data);
                break;
        }
    }

    /**
     * The store counts as open when either status equals 1; otherwise it shows the sold-out
     * message. With a notice, the announcement is shown and this activity listens to its focus for
     * statistics. Without one, the view is removed. setDetailItemsView must run before the cart
     * fragment gets mDishCart at 252, because that is where the cart is bound.
     */
    private void performDisplayDetailItems(Object data) {
        StoreItemsDetailOutData resultData = (StoreItemsDetailOutData) data;
        dismissLoading();
        if (resultData != null) {
            if (resultData.getLocalStoreStatus() == 1 || resultData.getTakeoutShopStatus() == 1) {
                if (!TextUtils.isEmpty(resultData.getTakeoutShopName())) {
                    // 设置商铺名字
                    setViewText(R.id.store_name, resultData.getTakeoutShopName());
                    mCartFragment.setShopName(resultData.getTakeoutShopName());
                }
                if (!TextUtils.isEmpty(resultData.getNotice())) {
                    setViewText(R.id.content_announcement, resultData.getNotice());
                    showView(R.id.content_announcement);
                    View where = findViewById(R.id.content_announcement);
                    if (where != null) {
                        where.setOnFocusChangeListener(this);
                    }
                } else {
                    removeView(R.id.content_announcement);
                    mDishList.setNextFocusUpId(R.id.content_announcement);
                }

                List<DishCategory> cates = resultData.getCateList();
                if (cates != null && !cates.isEmpty()) {
                    setDetailItemsView(cates);
                } else {
                    showErrorView("暂时没有菜品哟～");
                }
                
                mCartFragment.setCartItemsView(mDishCart, mOnDishItemActionsCallback);
                mCartFragment.setTakeoutMinimumAmount(resultData
                        .getTakeoutMinimumAmount());
                
                // Gives the category list the initial focus. That focus change also goes through
                // onFocusChange and closes the drawer.
                mDishCategory.requestFocus();
            }else{
                showErrorView("今日已售完，明日早点来！");
            }
        }else{
            showErrorView("暂时没有菜品哟～");
        }
    }

    /**
     * Reuses an existing error_layout inside details_container, or inflates the hint layout into
     * it. With attachToRoot true, inflate returns the container itself, so hint_text is then
     * searched for beneath the container.
     */
    private void showErrorView(String msg) {
        View body = findViewById(R.id.details_container);
        View errorView = body.findViewById(R.id.error_layout);
        if (errorView == null) {
            if (body instanceof ViewGroup) {
                errorView = LayoutInflater.from(this).inflate(R.layout.non_data_hint_view,
                        (ViewGroup) body, true);
            }
        }
        TextView errorMsg = (TextView) errorView.findViewById(R.id.hint_text);
        errorMsg.setText(msg);

    }

    /**
     * prepareDishList inserts "全部" at index 0 of cates itself, so the cart and both adapters below
     * see the combined category first.
     */
    private void setDetailItemsView(List<DishCategory> cates) {

        // 左侧菜单目录
        prepareDishList(cates);
               
        // On the first load the cart comes from the session by shop id. On a reload the existing
        // cart is registered as the session cart again.
        if(mDishCart == null){
            mDishCart = CartSessionHolder.getCartByShopId(mShopId);
        }else{
            CartSessionHolder.setCart(mDishCart);
        }
          
        if (mDishCart == null) {
            mDishCart = new DiandianCart();
            mDishCart.setShopId(mShopId);
            mDishCart.setShopType(2);
            mDishCart.setStoreDish(cates);
        } else {
            mDishCart.setStoreDish(cates);
            
            // The cached note is saved before syncWithStore and restored after it, so the sync
            // cannot drop it. An empty note is restored as null.
            String note = null;
            if(!TextUtils.isEmpty(mDishCart.getCachedNote())){
                note = mDishCart.getCachedNote();
            }
            mDishCart.syncWithStore(cates);
            mDishCart.setCachedNote(note);
        }

        DishCategoryAdapter cateAdapter = new DishCategoryAdapter(this, cates, mDishCart);
        cateAdapter.setShowSelectionBg(!mDishCategory.isFocused());
        mDishCategory.setAdapter(cateAdapter);
        mDishCategory.setOnItemClickListener(mOnCategoryClickListener);

        // 右侧菜品列表
        DishItemAdapter dishAdapter = null;

        // Listeners are attached only when the grid's adapter is first created. A reload reuses
        // that adapter, which keeps the same dish cart.
        if (mDishList.getAdapter() == null) {
            dishAdapter = new DishItemAdapter(this);
            dishAdapter.setImageBinder(mBinder);
            dishAdapter.setDishCart(mDishCart);
            dishAdapter.attachOnFocusChangeListener(this);
            dishAdapter.attachOnItemSelectedListener(mOnDishSelectedListener);
            dishAdapter.attachOnItemClickListener(mOnDishItemClickListener);
            mDishList.setOnItemSelectedListener(dishAdapter);
            mDishList.setOnFocusChangeListener(dishAdapter);
            mDishList.setOnItemClickListener(mOnDishItemClickListener);
        } else {
            dishAdapter = (DishItemAdapter) mDishList.getAdapter();
        }

        mDishList.setAdapter(dishAdapter);

        // 让ListDisplay与左侧菜单进行关联
        mOnCategorySelectedListener.onItemSelected(mDishCategory, null, 0, 0);

        updateSummaryInfo(mDishCart);
    }

    /**
     * Moving the focus on the category list, for example with D-pad up or down, counts as a click,
     * so the dish grid follows the highlighted category without a key press.
     */
    private AdapterView.OnItemSelectedListener mOnCategorySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mOnCategoryClickListener != null) {
                mOnCategoryClickListener.onItemClick(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Nothing changes if the tapped position is already selected. Header rows are subtracted: with
     * one header, position 1 maps to category 0 ("全部"). For a real category the grid gets that
     * category's dishes and both its selection and its remembered position reset to 0.
     */
    private AdapterView.OnItemClickListener mOnCategoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == null || parent.getAdapter() == null) {
                return;
            }
            DishCategoryAdapter categoryAdapter = (DishCategoryAdapter) parent.getAdapter();
            if (categoryAdapter.getSelectedPosition() != position) {
                categoryAdapter.setSelectedItem(position);
                ListView categoryListView = (ListView) parent;
                int categoryPos = position - categoryListView.getHeaderViewsCount();
                DishCategory category = categoryAdapter.getItem(categoryPos);

                if (categoryPos >= 0) {
                    DishItemAdapter dishAdapter = (DishItemAdapter) mDishList.getAdapter();
                    dishAdapter.setCurrentSelected(0);
                    dishAdapter.setData(category.getItemList());
                    dishAdapter.notifyDataSetChanged();
                    mDishList.setSelection(0);
                    mDishList.setLastSelectedPosition(0);
                    
                    TBS.Page.ctrlClicked(CT.ListItem, "菜单-切换类目");
                }
            }
        }
    };

    /**
     * Records the grid's selected dish so FocusRemainGridView can return focus to it.
     */
    private AdapterView.OnItemSelectedListener mOnDishSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          
            mDishList.setLastSelectedPosition(position);
           
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * The cart belongs to a single shop. If the session has no shop, or has this shop, the click
     * acts directly. A dish with SKUs opens the selector. A plain dish passes the limit check,
     * adds one unit, animates and refreshes the grid, the cart and the badge. If another shop's
     * cart is in the session, a confirm dialog runs first. On positive it adds the dish to this
     * shop's cart and makes that cart the session's cart.
     */
    private AdapterView.OnItemClickListener mOnDishItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,final long id) {
            if(parent != null){
                if(TextUtils.isEmpty(CartSessionHolder.getCurrentShopId()) || CartSessionHolder.getCurrentShopId().equals(mShopId)){
                    DishItemAdapter adapter = (DishItemAdapter) parent.getAdapter();
                    DishItem item = adapter.getItem(position);
                    if (item.getSkuList() != null && !item.getSkuList().isEmpty()) {
                        if (mDishSkuSelectorDialog == null) {
                            mDishSkuSelectorDialog = new DishSkusSelectorDialog(StoreDetailItemsActivity.this);
                            mDishSkuSelectorDialog.setDishItemActionsCallback(mOnDishItemActionsCallback);
                            mDishSkuSelectorDialog.setCart(mDishCart);
                        }
                        mDishSkuSelectorDialog.show(item);
                    } else {
                        if(buyLimitCheck(item)){
                            return;
                        }
                        
                        mDishCart.addDish(CartDishItem.createFromDishItem(item, 1));
                        TBS.Page.ctrlClicked(CT.ListItem, "菜单-点菜");
                        if (view != null) {
                            performCheckDishAnimation(view);
                        }
                        adapter.notifyDataSetChanged();
                        mCartFragment.notifyCartDataSetChanged();
                        updateSummaryInfo(mDishCart);
                        
                        CartSessionHolder.setCart(mDishCart);
                    }
                }else{
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                DishItemAdapter adapter = (DishItemAdapter) parent.getAdapter();
                                DishItem item = adapter.getItem(position);
                                // A dish with SKUs goes, now that this shop's cart is the
                                // session's, through the direct path above and its selector.
                                if (item.getSkuList() != null && !item.getSkuList().isEmpty()) {
                                    CartSessionHolder.setCart(mDishCart);
                                    dialog.dismiss();
                                    onItemClick(parent, view, position, id);
                                    return;
                                }
                                mDishCart.addDish(CartDishItem.createFromDishItem(item, 1));
                                TBS.Page.ctrlClicked(CT.ListItem, "菜单-点菜");
                                if (view != null) {
                                    performCheckDishAnimation(view);
                                }
                                adapter.notifyDataSetChanged();
                                mCartFragment.notifyCartDataSetChanged();
                                updateSummaryInfo(mDishCart);
                                CartSessionHolder.setCart(mDishCart);
                                dialog.dismiss();
                            }else if(which == DialogInterface.BUTTON_NEGATIVE){
                                dialog.dismiss();
                            }
                        }
                    };
                    ClearCacheConfirmDialog dialog = new ClearCacheConfirmDialog(StoreDetailItemsActivity.this);
                    dialog.setOnClickListener(listener);
                    dialog.show();
                }
                
            }
        }
    };

    /**
     * onPreAction runs before a plus or minus changes the cart and returns true to stop the
     * change. onPostAction runs after the change.
     */
    private DishItemActionsView.DishItemActionsCallback mOnDishItemActionsCallback = new DishItemActionsView.DishItemActionsCallback() {

        @Override
        public boolean onPreAction(View view, int resId, DishItem item, int count) {
            boolean isIntercept = false;
            // 只有在减完1后弹窗
            if (count == 1 && resId == R.id.item_minus) {
                if (mDeleteConfirmDialog == null) {
                    mDeleteConfirmDialog = new CartDeleteConfirmDialog(StoreDetailItemsActivity.this);
                }
                mDeleteConfirmDialog.showDeleteConfirm(mDishCart, item);
                mDeleteConfirmDialog.setOnCartDeleteCallback(StoreDetailItemsActivity.this);
                isIntercept = true;
            }else if(count > 0 && resId == R.id.item_plus){
                //增加菜品
                if(buyLimitCheck(item)){
                    isIntercept = true;
                }
            }

            return isIntercept;
        }

        @Override
        public void onPostAction(View view, int resId, DishItem item, int count) {
            if (resId == R.id.item_minus) {
                TBS.Page.ctrlClicked(CT.ListItem, "菜单-删除");
            } else if (resId == R.id.item_plus) {
                TBS.Page.ctrlClicked(CT.ListItem, "菜单-新增");
            }

            // The cart changed, so the grid's count labels, the badge, the session copy and the
            // cart list are all refreshed.
            DishItemAdapter dishItemAdapter = (DishItemAdapter) mDishList.getAdapter();
            dishItemAdapter.notifyDataSetChanged();
            updateSummaryInfo(mDishCart);

            CartSessionHolder.setCart(mDishCart);
            // 刷新购物车
            mCartFragment.notifyCartDataSetChanged();

            // Re-queries the server for the open drawer only while items remain. When the cart is
            // empty, updateSummaryInfo has already closed the drawer.
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {

                if (mDishCart.getTotalCount() > 0) {
                    queryCartData();
                }
            }

        }
    };

    /**
     * showNoticAlert returns true when the response changed the cart. In that case, a cart that
     * still has items is queried again and this response is not applied. An emptied cart closes the
     * drawer and the response is applied as usual.
     */
    private void performCartInfoRefresh(Object data) {
        // Returns true when the response changed the local cart. In that case the grid is
        // repainted so its counts match.
        boolean cartChanged = mCartFragment.showNoticAlert(data);

        if (cartChanged) {
            // 更新DishItemAdapter
            if (mDishList != null && mDishList.getAdapter() != null) {
                DishItemAdapter dishListAdapter = (DishItemAdapter) mDishList.getAdapter();
                dishListAdapter.notifyDataSetChanged();
            }

            // The cart became empty, so the drawer closes and focus goes back to the dish grid.
            if (mDishCart.getTotalCount() <= 0) {
                mCartOpened.set(false);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mDishList.requestFocus();
            } else {
                queryCartData();
                return;
            }
        }
        
        // Applies the server's cart data to the fragment and updates the badge from the cart.
        mCartFragment.refreshByOptionCartQuery(data);
        updateSummaryInfo(mDishCart);
    }

    /**
     * Flattens the categories into "全部". Categories A(3 dishes), B(empty) and C(2 dishes) give
     * mCategoryList [全部(5), A, C]. The list that is passed in becomes [全部, A, B, C], so the empty
     * category remains there. A dish without a category id takes its category's id.
     */
    private List<DishItem> prepareDishList(List<DishCategory> cates) {
        mCategoryIdToIndex = new HashMap<String, Integer>();
        mCategoryStartIndex = new SparseArray<Integer>();
        mCategoryList = new ArrayList<DishCategory>();
        List<DishItem> dishItems = new ArrayList<DishItem>();
        int index = 0;
        for (int ci = 0; ci < cates.size(); ci++) {
            DishCategory cate = cates.get(ci);
            if (cate != null && cate.getItemList() != null && !cate.getItemList().isEmpty()) {
                mCategoryList.add(cate);
                mCategoryIdToIndex.put(cate.getId(), ci);
                mCategoryStartIndex.append(ci, index);
                index += cate.getItemList().size();

                for (int i = 0; i < cate.getItemList().size(); i++) {
                    DishItem dish = cate.getItemList().get(i);
                    dishItems.add(dish);
                    if (TextUtils.isEmpty(dish.getCateId())) {
                        dish.setCateIds(cate.getId());
                    }
                }
            }
        }

        DishCategory all = new DishCategory();
        all.setCateName("全部");
        all.setItemList(dishItems);
        mCategoryList.add(0, all);
        cates.add(0, all);
        return null;
    }

    /**
     * The badge text comes from the argument. Visibility and the drawer state are decided from
     * mDishCart, which every caller in this class passes. With no items the cart button is hidden
     * and an open drawer is closed.
     */
    public void updateSummaryInfo(DiandianCart cart) {
        if (cart == null) {
            return;
        }

        mTotalCartIcon.setText(String.valueOf(cart.getTotalCount()));

        View targetView = findViewById(R.id.store_more);
        Rect rect = new Rect();
        targetView.getDrawingRect(rect);

        if (mDishCart.getTotalCount() < 1) {
            targetView.setVisibility(View.INVISIBLE);
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mCartOpened.set(false);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        } else {
            targetView.setVisibility(View.VISIBLE);
            // Before the button's first layout its drawing rect is 0 by 0 and there is nothing to
            // snapshot yet.
            if (rect.isEmpty()) return;
            // Draws the cart button into a bitmap of its own size and uses that image as the
            // drawer's right-edge shadow.
            Bitmap bm = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            targetView.draw(canvas);
            Drawable shadowDrawable = new BitmapDrawable(bm);
            shadowDrawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            mDrawerLayout.setDrawerShadow(shadowDrawable, Gravity.RIGHT);
        }

    }

    // 点击底部购物车展开结算
    public void onMoreClick(View view) {
        // The drawer opens only when the cart has items. An empty cart gets a toast instead.
        if (mDishCart.getTotalCount() > 0) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            ToastUtil.show("您还没有点菜哦～ 请点菜后再打开购物车");
        }

    }

    // tvs on draw listener
    @Override
    public void onDrawerOpened(View drawerView) {
        // Each opening logs the event and re-queries the cart, so the drawer shows server prices
        // and availability. mCartOpened is not changed here.
        TBS.Page.ctrlClicked(CT.ListItem, "购物车-首页");
        queryCartData();
        if(mCartFragment != null){
            mCartFragment.onDrawerOpened(drawerView);
        }
    }

    /**
     * When the drawer closes, focus goes back to the dish grid so key navigation continues in the
     * menu.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        TBS.Page.ctrlClicked(CT.ListItem, "购物车-返回");
        mDishList.requestFocus();
        if(mCartFragment != null){
            mCartFragment.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    // TVs on focus change lister
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shared by the category list, the dish grid, store_more and the announcement. Focus
        // arriving on either list closes the cart drawer. Focus landing on store_more opens the
        // drawer when the cart has items and sets mCartOpened, so keys go to the cart fragment.
        if ((v == mDishCategory || v == mDishList) && hasFocus) {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mCartOpened.set(false);
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        }

        // The list with focus loses its own selection background, and the dropper on its side gets
        // the darker layer colour. The grid applies this whether it gains or loses focus, because
        // it uses hasFocus only for its selector.
        if (v == mDishCategory) {
            // highlight this component
            if (hasFocus) {
                DishCategoryAdapter categoryAdapter = (DishCategoryAdapter) mDishCategory.getAdapter();
                if (categoryAdapter != null) {
                    categoryAdapter.setShowSelectionBg(false);
                    categoryAdapter.notifyDataSetChanged();
                }

                mDishCategory.setClearSectionBg(true);
                findViewById(R.id.dropper_left).setBackgroundColor(getResources().getColor(R.color.down_layer_bg));
                findViewById(R.id.dropper_right).setBackgroundColor(
                        getResources().getColor(R.color.transparent));
            }
        }

        if (v == mDishList && mDishList.getAdapter() != null) {
            DishItemAdapter dishAdapter = (DishItemAdapter) mDishList.getAdapter();
            dishAdapter.setShowSelector(hasFocus);

            DishCategoryAdapter categoryAdapter = (DishCategoryAdapter) mDishCategory.getAdapter();
            if (categoryAdapter != null) {
                categoryAdapter.setShowSelectionBg(true);
                categoryAdapter.notifyDataSetChanged();
            }

            mDishCategory.setClearSectionBg(false);
            findViewById(R.id.dropper_left).setBackgroundColor(
                    getResources().getColor(R.color.transparent));
            findViewById(R.id.dropper_right).setBackgroundColor(
                    getResources().getColor(R.color.down_layer_bg));
        }

        if (v.getId() == R.id.store_more && hasFocus) {
            if (mDishCart != null && mDishCart.getTotalCount() > 0) {
                mCartOpened.set(true);
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
        
        if(v.getId() == R.id.content_announcement && hasFocus){
            TBS.Page.ctrlClicked(CT.Text, "菜单-店铺公告");
        }

    }

    /**
     * Copies the dish image into the cover_transparent overlay, then scales it to 10% while moving
     * it toward the cart badge over 600 ms. The overlay is hidden at the end. TranslateAnimation
     * treats the rect values as offsets from the overlay's own layout position.
     */
    private void performCheckDishAnimation(View dishItem) {
        Rect fromRect = new Rect();
        View dishIconParent = dishItem.findViewById(R.id.diandian_main_activity_dish_item_image);
        if (dishIconParent != null) {
            ImageView dishIcon = (ImageView) dishIconParent;
            Drawable drawable = dishIcon.getDrawable();
            dishIcon.getGlobalVisibleRect(fromRect);
            // The drawable is shared with the dish icon, so its bounds are set to the on-screen
            // size of the icon.
            drawable.setBounds(0, 0, fromRect.width(), fromRect.height());

            final ImageView animationView = (ImageView) findViewById(R.id.cover_transparent);
            animationView.bringToFront();
            animationView.setImageDrawable(drawable);
            animationView.getLayoutParams().width = fromRect.width();
            animationView.getLayoutParams().height = fromRect.height();

            Rect destRect = new Rect();
            mTotalCartIcon.getGlobalVisibleRect(destRect);

            // false means each child animation keeps its own interpolator. The scale pivots on the
            // overlay's top-left corner.
            final AnimationSet animation = new AnimationSet(false);
            TranslateAnimation transAnim = new TranslateAnimation(fromRect.left, destRect.left,
                    fromRect.top, destRect.top);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f);

            animation.addAnimation(scaleAnimation);
            animation.addAnimation(transAnim);

            animation.setDuration(600);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationView.setVisibility(View.GONE);
                }
            });

            animationView.setVisibility(View.VISIBLE);
            animationView.invalidate();
            animationView.startAnimation(animation);
        }
    }  
    
    /**
     * Returns true and shows a toast when the dish has a positive limit and the cart already holds
     * at least that many of its cart id. With a limit of 2, a count of 1 allows one more and a
     * count of 2 blocks. A dish without a cart id is never blocked.
     */
    private boolean buyLimitCheck(DishItem item){
        if(mDishCart != null && !TextUtils.isEmpty(item.getCartId())){
            int count = mDishCart.getDishCountByCartId(item.getCartId());
            if(item.getLimitBuy() > 0 && count >= item.getLimitBuy()){
                ToastUtil.show(item.getName() + " 限购 " + item.getLimitBuy() + "份");
                return true;
            }
        }
        return false;
    }

    // 统一处理系统按键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While mCartOpened is set, the cart fragment sees each key first. An unhandled BACK press
        // with the drawer open only closes the drawer. False is returned only when neither this
        // logic nor the superclass consumed the event.
        boolean handled = false;
        if (mCartOpened.get() && mCartFragment != null) {
            handled = mCartFragment.dispatchParentKeyEvent(event);
        }
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // 如果购物车已经展开，那么back只是收起购物车
            mCartOpened.set(false);
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDishList.requestFocus();
            
        } else if(!handled && !super.dispatchKeyEvent(event)){
            return false;
        }
        return true;
    }
    
    /**
     * Releases the grid adapter and resets AlipayTask. The business object is destroyed so its
     * request callbacks stop reaching this activity.
     */
    @Override
    protected void onDestroy() {
        
        if (mDishList != null && mDishList.getAdapter() != null) {
            ((DishItemAdapter) mDishList.getAdapter()).release();
        }
        AlipayTask.reset();
        super.onDestroy();
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }
        
        if(mBinder != null){
            mBinder.destroy();
            mBinder = null;
        }
    }
    
    /**
     * Static, so the fragment manager can make it again when the activity is recreated; it reaches
     * the activity through getActivity().
     */
    public static class DetailItemsFragment extends Fragment{

       /**
        * Makes sure initData and loadData run only on this fragment instance's first onResume.
        * Later resumes, for example after returning from another screen, do not reload the menu.
        */
       boolean loaded = false; 
        
        /**
         * Fills the activity's view fields. Until this runs they are null, so initData, loadData
         * and the listeners depend on it having happened first.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            StoreDetailItemsActivity activity = (StoreDetailItemsActivity) getActivity();
            View view = inflater.inflate(R.layout.store_detail_items_fragment, container,false);
           
            activity.mDishCategory = (SelectionDstOutListView) view.findViewById(R.id.category_view);
            activity.mDishList = (FocusRemainGridView) view.findViewById(R.id.list_item_view);
            activity.mTotalCartIcon = (TextView) view.findViewById(R.id.cart_count);
            activity.mBlurEffect = (ImageView) view.findViewById(R.id.shadow_effect);
            activity.mMainContentView = view;
            view.findViewById(R.id.store_more).setOnFocusChangeListener(activity);
            
            // Turns on a high-quality drawing cache for the menu view.
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            activity.mDishCategory.setVerticalFadingEdgeEnabled(true);
            activity.mDishCategory.setOnFocusChangeListener(activity);
            activity.mDishCategory.setOnItemSelectedListener(activity.mOnCategorySelectedListener);

            activity.mDishList.setVerticalFadingEdgeEnabled(true);
            
            activity.mBlurTaskManager.attachTo(activity.mBlurEffect);
            
            return view;
        }
        
        /**
         * Runs the first load here rather than in onCreate, because by this point the views set in
         * onCreateView exist.
         */
        @Override
        public void onResume() {
            super.onResume();
            if(!loaded){
                StoreDetailItemsActivity activity = (StoreDetailItemsActivity) getActivity();
                activity.initData();
                activity.loadData();
                loaded = true;
            }
        }
    }

	/**
	 * Called after the confirm dialog removed a dish. It refreshes the grid, the cart list and the
	 * badge. The cart is re-queried only if items remain, since an empty cart has already closed
	 * the drawer.
	 */
	@Override
	public void onDeleted() {
	    DishItemAdapter adapter = (DishItemAdapter) mDishList.getAdapter();
        adapter.notifyDataSetChanged();
        mCartFragment.notifyCartDataSetChanged();
        updateSummaryInfo(mDishCart);
        
        if (mDishCart.getTotalCount() > 0) {
            queryCartData();
        }
	}

    /**
     * Returns the page label "菜单页" (menu page).
     */
    @Override
    protected String getPageName() {
        return "菜单页";
    }

}
