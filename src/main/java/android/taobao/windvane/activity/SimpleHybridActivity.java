/*
 * Activity that shows the base class's view controller as its whole content and loads url with
 * postData on creation. It installs no URL filter and ignores intercepted URLs. Camera and
 * photo-picker results are forwarded to the web view's WVCamera JS object.
 */
package android.taobao.windvane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.taobao.windvane.filter.UrlFilter;
import android.taobao.windvane.filter.UrlFilterListener;
import android.taobao.windvane.filter.rule.URLInfo;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.view.ViewGroup;

public class SimpleHybridActivity extends BaseHybridActivity implements UrlFilterListener {

    protected ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView keeps the same view so onDestroy can detach its children.
        rootView = mViewController;
        setContentView(rootView);
        mViewController.loadUrl(url, postData);
    }

    @Override
    protected void onDestroy() {
        // Children are removed before the base class tears down.
        rootView.removeAllViews();
        super.onDestroy();
    }

    @Override
    protected UrlFilter createFilter() {
        // A null filter means no URL filtering is set up.
        return null;
    }

    @Override
    public void onUrlIntercept(URLInfo info, int token) {
    }

    // 拍照、选图回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are dropped.
        if (requestCode == WVCamera.REQUEST_TAKE_PHOTO || requestCode == WVCamera.REQUEST_PICK_PHOTO) {
            Object wvCamera = mWebView.getJsObject("WVCamera");
            // Only a registered object of type WVCamera receives the result.
            if (wvCamera != null && wvCamera instanceof WVCamera) {
                ((WVCamera)wvCamera).callback(requestCode, resultCode, data);
            }
        }
    }
}
