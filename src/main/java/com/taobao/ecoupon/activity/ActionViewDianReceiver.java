/*
 * Handles incoming view intents: on each resume it reads the intent URI, rewrites the plugin web
 * prefix to the custom scheme and passes it to SchemeParserHelper. The helper picks a handler from
 * sProcessMap by name: index opens the portal, menu opens store details and browser opens the
 * in-app browser. The activity always finishes after dispatch, so it never stays on the back
 * stack.
 */
package com.taobao.ecoupon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.ecoupon.utils.SchemeParserHelper;
import com.taobao.ecoupon.webview.BrowserActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.dd.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityLauncher;

public class ActionViewDianReceiver extends DdtBaseActivity {

	class BrowserMethod implements SchemeParserHelper.Method {
		private BrowserMethod() {}

		@Override
		public void process(Context context, Map<String, String> params){
			if(params != null && params.get("url") != null) {
				String url = params.get("_source_uri").replace("taobaocoupon://browser?url=", "");
				Bundle bundle = new Bundle();
				bundle.putBoolean(context.getString(R.string.back_to_nearbyhome), true);
				bundle.putString(context.getString(R.string.browser_init_url), url);
				ActivityLauncher.launchWithExtras(ActionViewDianReceiver.this, BrowserActivity.class, bundle);
				finish();
			}else {
				// With no url, the portal is opened instead; onResume finishes this activity after
				// dispatch either way.
				ActivityLauncher.launch(ActionViewDianReceiver.this, PortalActivity.class);
			}
		}
	}
	
	class IndexMethod implements SchemeParserHelper.Method {
		private IndexMethod() {}

		@Override
		public void process(Context context, Map<String, String> params){
			ActivityLauncher.launch(ActionViewDianReceiver.this, PortalActivity.class);
		}
	}
	
	class MenuMethod implements SchemeParserHelper.Method {
		private MenuMethod() {}

		@Override
		public void process(Context context, Map<String, String> params){
			String storeId = params.get("id");
			String takeoutShopId = params.get("takeoutid");
			String itemId = params.get("itemid");
			Bundle bundle = new Bundle();
			// Every menu launch uses serve type 3; the dish type below depends on whether a
			// takeout shop id is present.
			bundle.putInt(context.getString(R.string.store_serve_type), 3);
			bundle.putString(context.getString(R.string.query_store_ecoupon_extra_storeid), storeId);
			
			// A takeout shop id selects dish type 2 and passes the shop id; otherwise dish type 1
			// is used with the store id. Each branch logs its own click event.
			if(!TextUtils.isEmpty(takeoutShopId)){
				bundle.putString("_shop_id", takeoutShopId);
				bundle.putInt(context.getString(R.string.store_dish_type), 2);
				TBS.Adv.ctrlClicked(CT.Button, "扫码外卖菜单", takeoutShopId);
			}
			else{
				
				bundle.putInt(context.getString(R.string.store_serve_type), 3);
				bundle.putInt(context.getString(R.string.store_dish_type), 1);
				TBS.Adv.ctrlClicked(CT.Button, "扫码点菜菜单", storeId);
			}
			
			// The item id is optional and is passed only when it is non-empty.
			if(!TextUtils.isEmpty(itemId)) {
				bundle.putString(context.getString(R.string.query_store_ecoupon_extra_auctionid), itemId);
			}
			
			ActivityLauncher.launchWithExtras(ActionViewDianReceiver.this, StoreDetailItemsActivity.class, bundle);
			finish();
		}
	}
	

	
	
	static final String TAG = "ActionViewReceiver";
	private final static String PLUGIN_PROTOCOL = "http://tb.cn/x/dd/";
	private static final String URL_PROTOCOL = "taobaocoupon://";
	
	/**
	 * Static and shared by all instances. Each constructor call puts fresh handlers under the same
	 * three keys, replacing the previous ones, so the map holds handlers bound to the most
	 * recently created activity.
	 */
	public final static Map<String, SchemeParserHelper.Method> sProcessMap = new HashMap<String, SchemeParserHelper.Method>();
	
	public ActionViewDianReceiver() {
		sProcessMap.put("index", new IndexMethod());
		sProcessMap.put("menu", new MenuMethod());
		sProcessMap.put("browser", new BrowserMethod());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = this.getIntent();
		String uriString = intent.getDataString();
		
		Uri uri = intent.getData();
		if(uriString != null && uriString.startsWith(PLUGIN_PROTOCOL))
		{
			uriString = uriString.replace(PLUGIN_PROTOCOL, URL_PROTOCOL);
			uri = Uri.parse(uriString);
		}
		
		SchemeParserHelper.dispatch(this, uri, sProcessMap);
		// Finishing right after dispatch makes this a pass-through screen even when no handler
		// matches.
		finish();
	}

	@Override
	protected void onCreateHeadline() {
		initUserTrack();
		// Page tracking is switched off for this pass-through screen before the base headline
		// setup runs.
		setTBSPageEnable(false);
		super.onCreateHeadline();
	}

	@Override
	protected String getPageName() {
		return "scheme跳转页";
	}

	
}
