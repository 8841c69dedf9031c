/*
 * Shows a banner image in a rounded-corner dialog that opens by itself once the image is bound and
 * closes itself after five seconds. The constructor registers a bind listener on the given
 * ImageBinder and then starts loading the banner image, so the dialog appears only when a drawable
 * arrives and the activity reference is set. A center press opens the banner's action link in
 * BrowserActivity. With no network it shows a toast and closes, and with an empty link it just
 * closes.
 */
package com.taobao.ecoupon.view.index;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.taobao.chardet.StringUtils;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.util.NetWork;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.ecoupon.model.Banner;
import com.taobao.ecoupon.webview.BrowserActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import unnamed.ToastUtil;

public class BannerDialog extends Dialog {
	DdtBaseActivity mActivity;
	Banner mBanner;
	RoundCornerImageView mImage;
	
	public BannerDialog(DdtBaseActivity activity, Banner banner, ImageBinder binder) {
		super(activity, R.style.combo_dialog);
		
		this.mActivity = activity;
		this.mBanner = banner;
		Resources res = getContext().getResources();
		mImage = new RoundCornerImageView(getContext());
		mImage.setRadius(res.getDimensionPixelSize(R.dimen.my_banner_dialog_corner));
		mImage.setAdjustViewBounds(true);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image is the whole content view, sized by two dimension resources, and cropped to
		// fill them.
		setContentView(mImage, 
				new ViewGroup.LayoutParams(res.getDimensionPixelSize(R.dimen.my_banner_dialog_width),
						res.getDimensionPixelSize(R.dimen.my_banner_dialog_height)));
		
		// The listener is registered before setImageDrawable is called below, so a bind that
		// completes during that call still reaches it.
		binder.setImageBinderListener(new ImageBinder.ImageBinderListener() {

			@Override
			public boolean onProgressBind(String imageLink, Drawable drawable,
					View contentView) {
				return false;
			}

			@Override
			public boolean onImageBind(String imageLink, boolean isDelay,
					Drawable drawable, View contentView) {
				if (BannerDialog.this.mActivity != null) {
					show();
					// Posting on the image view runs the dismiss on the UI thread 5000 ms after
					// showing, even if the user has done nothing.
					mImage.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							dismiss();
						}
						
					}, 5000);
				}
				return false;
			}
			
		});
		
		binder.setImageDrawable(banner.getImageLink(), mImage);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only center ACTION_DOWN is consumed here, and it returns true in every branch; all other
		// events, including center ACTION_UP, go to Dialog.
		boolean ret = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (!NetWork.isNetworkAvailable(TaoApplication.context)) {
				ToastUtil.show("网络连接失败，请稍候再试");
				this.dismiss();
			} else {
				if (StringUtils.isEmpty(mBanner.getActionLink())) {
					this.dismiss();
				} else {
					TBS.Adv.ctrlClicked(CT.Button, "首页-点击广告",
							"title=" + mBanner.getTitle());
					Bundle bundle = new Bundle();
					bundle.putString("myBrowserTitle", mBanner.getTitle());
					// The URL key comes from a string resource, so it must match the key that
					// BrowserActivity reads.
					bundle.putString(
							getContext().getString(R.string.browser_init_url),
							mBanner.getActionLink());
					Intent intent = new Intent(mActivity, BrowserActivity.class);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					this.dismiss();
				}
				
			}

		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
