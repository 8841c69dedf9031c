/*
 * Builds and sends the remote API calls for store lists, categories, store details, the cart,
 * orders, addresses and banners. Each method fills an input object with an API name, a version and
 * its fixed parameters. Single-object calls then go to the inherited startRequest, with an
 * optional class for parsing the output. List calls are wrapped in a ListRequest that names the
 * response fields holding the list and its count, and go to startListRequest. Every call passes
 * one of the int constants below as its last argument and returns the resulting ApiID.
 */
package com.taobao.ecoupon.business;

import android.taobao.apirequest.ApiID;

import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.StoreItemsDetailOutData;
import com.taobao.ecoupon.model.Taste;
import com.taobao.tao.TaoApplication;

import unnamed.ApiInData;
import unnamed.ListRequest;
import unnamed.ApiRequestBusiness;

public class TvBusiness extends ApiRequestBusiness {

	/**
	 * Order-list type values; getMyTakeoutList always sends the literal "0", the same value as
	 * MYTAKEOUT_ORDERLIST_TYPE_ALL.
	 */
	public static final String MYTAKEOUT_ORDERLIST_TYPE_NOT_USED = "1";
	public static final String MYTAKEOUT_ORDERLIST_TYPE_USED = "2";
	public static final String MYTAKEOUT_ORDERLIST_TYPE_ALL = "0";

	/**
	 * Request tags passed as the last argument of startRequest or startListRequest;
	 * optionCartQuery and optionCartSubmit both go through optionCart and so share T_OPTION_CART.
	 */
	public final static int T_OPTION_CART = 256;// 购物提交动作
	public final static int T_MY_TAKEOUT_ORDER_DETAIL = 10;// 订单详情
	public final static int T_CATEGORY_LIST = 5;// 类别列表
	public final static int T_GET_DETAIL_ITEMS = 6;// 店铺详情
	public final static int T_TAKEOUT_STORELIST = 7;//获取外卖店铺列表
	public final static int T_MY_TAKEOUT_ORDERLIST = 9;// 我的订单列表
	public final static int T_TAKEOUT_ORDER_CLOSE = 11;// 关闭订单
	public final static int s_ANNOUNCE_LIST = 13;// 公告
	public final static int T_DO_CONFIRM_GOOD_ORDER = 12;//淘宝交易
	public final static int s_RT_GETALLADDRESSFROMTB = 8;//地址接口
	
	/**
	 * API names; each one is set as API_NAME by exactly one method below.
	 */
	private final static String MY_TAKEOUT_ORDERLIST = "mtop.life.diandian.getWaimaiOrderListForBuyer";// 订单列表
	private final static String s_OPTION_CART = "mtop.life.diandian.optionCart";// 购物车提交
	private final static String MY_TAKEOUT_ORDER_CLOSE = "mtop.life.diandian.closeOrder";// 关闭订单
	private final static String s_CATEGORY_LIST = "mtop.life.diandian.takeoutShopCategoryList";// 类别获取tao
	private final static String MY_TAKEOUT_ORDER_DETAIL = "mtop.life.diandian.getTcOrderDetail";// 单一订单详情tao
	private final static String GET_DETAIL_ITEMS = "mtop.life.diandian.getDetailItems";// 店铺详情
	private final static String TAKEOUT_STORELIST = "mtop.life.diandian.takeoutStoreList";//店铺列表
	private static final String DO_CONFIRM_GOOD_ORDER ="mtop.order.doPay";
	private static final String GETALLADDRESSFROMTB ="mtop.life.diandian.getUserAddressByUserId";
	private static final String ANNOUNCE_LIST ="mtop.life.diandian.getActsInfo";//公告列表

	/** 维护构造函数 */
	public TvBusiness() {
		// Reads the static TaoApplication.context when the object is built, so that context must
		// already be set.
		super(TaoApplication.context);
	}


	/**获取公告列表
	 * @param request
	 * @return
	 */
	public ApiID getBannerList(BannerApiData request) {
		// Overwrites the API name, version, client version and banner type on the caller's object,
		// so any values the caller set there are replaced; no output class is given.
		request.setAPI_NAME(ANNOUNCE_LIST);
		request.setVERSION("2.0");
		request.setClientVersion(TaoApplication.getVersion());
		request.setBannerType("dd-magicbox");
		return startRequest(request,  null, s_ANNOUNCE_LIST);
	}

	/**关闭订单
	 * @param oid
	 * @return
	 */
	public ApiID closeMyTakeoutOrder(String oid) {
		// Builds a fresh OrderInData, so the caller supplies only the order id; the seller flag
		// and the cancel reason are fixed here.
		OrderInData request = new OrderInData();
		request.setAPI_NAME(MY_TAKEOUT_ORDER_CLOSE);
		request.setVERSION("1.0");
		request.setNEED_ECODE(true);
		request.setOrderId(oid);
		request.setIsSeller(0);
		request.setReason("淘点点-取消订单");
		return startRequest(request, null, T_TAKEOUT_ORDER_CLOSE);// 业务发出请求
	}

	/**确认订单（淘宝）
	 * @param orderNum
	 * @return
	 */
	public ApiID confirmOrder(String orderNum) {
		// Sends the order id with a fixed pay type; the response is parsed as
		// TbConfirmOrderOutData.
		TbTradeApiData request = new TbTradeApiData();
		request.setAPI_NAME(DO_CONFIRM_GOOD_ORDER);
		request.setVERSION("1.0");
		request.setNEED_ECODE(true);
		request.setOrderId(orderNum);
		request.setPayType(1);
		return startRequest(request, TbConfirmOrderOutData.class, T_DO_CONFIRM_GOOD_ORDER);// 业务发出请求
	}

	/**获取分类列表
	 * @return
	 */
	public ApiID categoryList() {
		// The only list call built on a plain ApiInData with no NEED_ECODE set; Taste items are
		// read from the "storeList" field and the total from "totalCount".
		ApiInData request = new ApiInData();
		request.setVERSION("1.0");
		request.setAPI_NAME(s_CATEGORY_LIST);
		ListRequest listRequest = new ListRequest(request, Taste.class);
		listRequest.setListField("storeList");
		listRequest.setCountField("totalCount");
		return startListRequest(listRequest, T_CATEGORY_LIST);
	}


	/**获取我的淘点点列表
	 * @param request
	 * @return
	 */
	public ApiID getMyTakeoutList(OrderInData request) {
		// Type and status are overwritten with "0" on every call, so a caller cannot filter the
		// order list through them; only "orders" is named as the list field, with no count field.
		request.setType("0");
		request.setAPI_NAME(MY_TAKEOUT_ORDERLIST);
		request.setVERSION("1.0");
		request.setNEED_ECODE(true);
		request.setStatus("0");
		request.setPz(36);
		ListRequest listRequest = new ListRequest(request, OrderOutData.class);
		listRequest.setListField("orders");
		return startListRequest(listRequest, T_MY_TAKEOUT_ORDERLIST);
	}


	/**地址获取（淘宝）
	 * @return
	 */
	public ApiID getTbAddress(){
		// The page number is fixed at "20"; Address items come from "addressList" and the total
		// from "count".
		UserAddressInData request = new UserAddressInData();
		request.setNEED_ECODE(true);
		request.setAPI_NAME(GETALLADDRESSFROMTB);
		request.setVERSION("1.0");
		request.setPagenum("20");
		ListRequest listRequest = new ListRequest(request, Address.class);
		listRequest.setListField("addressList");
		listRequest.setCountField("count");
		return startListRequest(listRequest, s_RT_GETALLADDRESSFROMTB);
	}

	/**获取商家详情
	 * @param request
	 * @return
	 */
	public ApiID getStoreItemsDetail(StoreItemsDetailInData request) {
		// Only the API name and version "3.0" are set; every other field comes from the caller's
		// request.
		request.setAPI_NAME(GET_DETAIL_ITEMS);
		request.setVERSION("3.0");
		return startRequest(request, StoreItemsDetailOutData.class, T_GET_DETAIL_ITEMS);
	}

	/**获取商家列表
	 * @param request
	 * @return
	 */
	public ApiID getTakeoutList(ShopListApiData request) {
		// Unlike categoryList, this uses the caller's ShopListApiData, so any filters the caller
		// set there are kept while the name, version and pz are overwritten.
		request.setAPI_NAME(TAKEOUT_STORELIST);
		request.setVERSION("1.0");
		request.setPz(36);
		ListRequest listRequest = new ListRequest(request, ShopListOutData.class);
		listRequest.setListField("storeList");
		listRequest.setCountField("totalCount");
		return startListRequest(listRequest, T_TAKEOUT_STORELIST);
	}

	/**购物车-查询
	 * @param request
	 * @param listener
	 * @return
	 */
	public ApiID optionCartQuery(OptionCartInData request, IRemoteBusinessRequestListener listener){
		// Sets the listener first so that it is in place before optionCart starts the request;
		// option 0 marks a query, and the output class is null.
		setRemoteBusinessRequestListener(listener);
		return optionCart(request, 0, null);
	}

	/**购物车-提交
	 * @param request
	 * @param listener
	 * @return
	 */
	public ApiID optionCartSubmit(OptionCartInData request, IRemoteBusinessRequestListener listener){
		// Same path as optionCartQuery, but option 2 marks a submit of the cart.
		setRemoteBusinessRequestListener(listener);
		return optionCart(request, 2, null);
	}

	/**购物车
	 * @param request
	 * @param option  2操作，0查询
	 * @param outClass
	 * @return
	 */
	public ApiID optionCart(OptionCartInData request, int option, Class outClass) {
		// Shared by query and submit; the caller's request gets the API name, version, ecode flag,
		// platform, option and biz line overwritten before it is sent.
		request.setAPI_NAME(s_OPTION_CART);
		request.setVERSION("1.0");
		request.setNEED_ECODE(true);
		request.setPlatform(4);
		request.setOption(option);
		request.setBizLine(1);
		return startRequest(request, outClass, T_OPTION_CART);//业务发出请求
	}

	/**获取我的淘点点详情
	 * @param oid
	 * @return
	 */
	public ApiID getMyTakeoutOrderDetail(String oid) {
		// Builds a fresh OrderInData holding only the order id; the response is parsed as
		// OrderDetailOutData.
		OrderInData request = new OrderInData();
		request.setAPI_NAME(MY_TAKEOUT_ORDER_DETAIL);
		request.setVERSION("1.0");
		request.setNEED_ECODE(true);
		request.setOid(oid);
		return startRequest(request, OrderDetailOutData.class, T_MY_TAKEOUT_ORDER_DETAIL);// 业务发出请求
	}

}
