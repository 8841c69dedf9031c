package unnamed;

import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.ecoupon.business.BannerApiData;
import com.taobao.ecoupon.business.TvBusiness;
import com.taobao.ecoupon.model.Address;
import com.taobao.ecoupon.model.Banner;
import com.taobao.ecoupon.view.index.BannerDialog;
import com.taobao.tao.TaoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen's promo banner: asks the server for the banners of the delivery city, keeps the
 * first one as the stored banner and shows it once in a BannerDialog while the screen is in front.
 * A banner already shown (same id, stored with hasShow 1) is not shown again.
 */
public class BannerView implements IRemoteBusinessRequestListener {
	private DdtBaseActivity mActivity;
	private TvBusiness mBusiness;
	private ImageBinder mBinder;
	private BannerDialog mDialog;
	/** A banner that arrived while the screen was not in front; shown on resume. */
	private Banner mPending;
	private boolean mResumed = false;

	public BannerView(DdtBaseActivity activity) {
		mActivity = activity;
		mBusiness = new TvBusiness();
		mBusiness.setRemoteBusinessRequestListener(this);
		mBinder = new ImagePoolBinder("BannerView", TaoApplication.context, 1, 2);
	}

	public void start() {
		BannerApiData request = new BannerApiData();
		Address address = Address.getDeliveryAddress();
		if (address != null) {
			// Only a positive city code is sent; otherwise the request carries no city.
			int city = ParseUtil.parseInt(address.getCitycode(), 0);
			if (city > 0) {
				request.setUseCity(city);
			}
		}
		mBusiness.getBannerList(request);
	}

	public void resume() {
		mResumed = true;
		// A banner that arrived while the screen was behind is shown now. showBanner clears
		// mPending, so it shows once.
		if (mPending != null) {
			showBanner(mPending);
		}
	}

	public void pause() {
		mResumed = false;
	}

	public void release() {
		mResumed = false;
		mPending = null;
		// The listener is cleared first, so later replies have no listener to reach. mActivity is
		// dropped last, so nothing here keeps the screen.
		mBusiness.setRemoteBusinessRequestListener(null);
		mBusiness.destroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mBinder.destroy();
		mActivity = null;
	}

	private void showBanner(Banner banner) {
		mPending = null;
		// Stored as shown before the dialog opens, so a later reply with the same id is skipped.
		banner.setHasShow(1);
		Banner.setStoredBanner(banner);
		// The dialog shows itself once its image is bound.
		mDialog = new BannerDialog(mActivity, banner, mBinder);
	}

	@Override
	public void onSuccess(BaseRemoteBusiness business, Object context, int requestType, Object data) {
		Banner banner = null;
		try {
			// String.valueOf turns a null reply into "null". That fails to parse and is logged
			// instead of thrown.
			JSONArray result = new JSONObject(String.valueOf(data)).optJSONArray("result");
			if (result != null && result.length() > 0) {
				// Only the first banner of the list is used.
				banner = JSON.parseObject(result.getJSONObject(0).toString(), Banner.class);
			}
		} catch (JSONException e) {
			TaoLog.Logw("BannerView", "banner reply not understood: " + e);
		}
		// A banner without an image link is dropped and does not replace the stored one.
		if (banner == null || TextUtils.isEmpty(banner.getImageLink())) {
			return;
		}
		Banner stored = Banner.getStoredBanner();
		// Skipped only when the id is the same and it was already shown. A new id, or the same id
		// not yet shown, replaces the stored banner.
		if (stored != null && stored.getId() == banner.getId() && stored.getHasShow() == 1) {
			return;
		}
		Banner.setStoredBanner(banner);
		if (mResumed) {
			showBanner(banner);
		} else {
			// Only the latest banner is kept while the screen is behind; an earlier pending one is
			// replaced.
			mPending = banner;
		}
	}

	@Override
	public void onError(BaseRemoteBusiness business, Object context, int requestType, ApiID apiId, ApiResult result) {
		// The home screen works without a banner.
	}
}
