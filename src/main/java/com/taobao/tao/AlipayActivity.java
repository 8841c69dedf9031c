/*
 * Hosts a secure web view for a payment page whose URL arrives as an intent extra. A URL filter
 * and the login service post messages to a SafeHandler that calls back into handleMessage. Those
 * messages drive the progress overlay, the fade-in of the page, error toasts and dialogs,
 * reloading with a new sid after login, and navigation to the portal. The static networkError flag
 * links the error and finish messages across page loads. SSL certificate errors arrive through
 * onError and end in a dialog whose buttons close the activity.
 */
package com.taobao.tao;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;
import android.taobao.windvane.webview.HybridPlusWebviewSSLErrorListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.ecoupon.activity.PortalActivity;
import com.taobao.tao.NativeWebView.AlipayUrlFilter;
import com.taobao.tao.NativeWebView.CommonSecurityWebView;
import com.taobao.tao.NativeWebView.UrlFilter;
import com.taobao.tao.login.Login;
import com.taobao.tao.util.Constants;
import com.taobao.tao.util.TBDialog;
import com.yunos.dd.R;

import unnamed.ToastUtil;

public class AlipayActivity extends DdtBaseActivity implements Handler.Callback,HybridPlusWebviewSSLErrorListener{
  
    public static final String FROM ="from";
    
    /**
     * Intent extra key whose string value onCreate loads as the first page; a missing extra leaves
     * the web view empty.
     */
    public static final String Alipay_URL="alipay_url";
    
    public static final int FROM_DETAIL=0;
    
    public static final int FROM_BOUGHTLIST=1;
    
	private CommonSecurityWebView alipayWebView;

	private View progressLayout;

	private UrlFilter filter;

    private ImageButton refreshButton = null;

    private Handler handler;

    private Context  context;

    private String intoUrl = "";
    
    private TBDialog sslDialog;
    
    private TBDialog securityDialog;
    
    /**
     * Static, so it is shared by every instance. An error message sets it to false, which keeps
     * the next start message from showing the overlay, and the next finish message sets it back to
     * true.
     */
    public static boolean networkError = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alipay_activity);
        Intent intent = getIntent();
        context = this;
        handler = new SafeHandler(this);
        
        intoUrl = intent.getStringExtra(Alipay_URL);
        alipayWebView = (CommonSecurityWebView) this.findViewById(R.id.alipay_web_view);

        refreshButton = (ImageButton) findViewById(R.id.refresh_alipay);
        // Reload is ignored while the progress overlay is visible, so taps during a load don't
        // restart it.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (progressLayout.getVisibility() != View.VISIBLE) {
            		alipayWebView.reload();
				}
            }
        });
        // The filter posts its page start, finish and error messages to the same handler that
        // handleMessage serves.
        filter = new AlipayUrlFilter(handler, getApplicationContext());
        alipayWebView.setFilter(filter);
        
        alipayWebView.setSslErrorListener(this);
        if (intoUrl != null) {
            TaoLog.Logd("Taobao", "alipayUrl :" + intoUrl);
            alipayWebView.loadUrl(intoUrl);
        }

        progressLayout = this.findViewById(R.id.layout_progress);

        // The same handler also receives login notifications, so handleMessage mixes page messages
        // with login messages.
        Login.getInstance(context).addLoadedListener(1, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After onDestroy nulls the web view, late messages are swallowed here by returning true.
        if(alipayWebView==null|| !alipayWebView.isAlive()){
            return true;
        }
        switch (msg.what) {
        
            case Login.NOTIFY_WEEDOUT:
                Intent portalIntent = new Intent(this,PortalActivity.class);
                this.startActivity(portalIntent);
                finish();
                break;
                
            case AlipayUrlFilter.PAGE_STARTED://开始加载
                if(networkError){
                    progressLayout.bringToFront();
                    progressLayout.setVisibility(View.VISIBLE);
                }
                break;
            case AlipayUrlFilter.PAGE_FINISHED:
            // Both this code and PAGE_FINISHED end a load: the overlay is hidden in either branch,
            // and the else branch also re-arms networkError.
            case 1015://加载结束
                if(networkError){
                    progressLayout.setVisibility(View.GONE);
                }else{
                    networkError = true;
                    progressLayout.setVisibility(View.GONE);
                }
                
                // On the first finished load an invisible web view fades from alpha 0 to 1 over
                // 400 ms; fill-after keeps it at full opacity.
                if(alipayWebView.getVisibility()==View.INVISIBLE){
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(400);
                    alphaAnimation.setFillAfter(true);
                    alipayWebView.startAnimation(alphaAnimation);
                    alipayWebView.setVisibility(View.VISIBLE);
                }
                break;
            case AlipayUrlFilter.PAGE_ERROR://加载出错，arg1为错误码
                int status = msg.arg1;
                // Only on SDK level 8 with status 400 is a dialog shown instead of the toast;
                // every other status, including 400 on other levels, gets the toast.
                if(Build.VERSION.SDK_INT==8&&status==400){
                    networkError = false;
                    progressLayout.setVisibility(View.GONE);
                   String title = getString(R.string.use_security_pay);
                   showSecurityPayDialog(title);
                }else {
                    networkError = false;
                    progressLayout.setVisibility(View.GONE);
                    ToastUtil.show("网络连接失败，请稍候再试");
                }
                break;
            case Login.NOTIFY_LOGINSUCESS://登录完成，以新的sid重新加载
                // msg.obj must be a String sid. The filter's redirect URL for that sid is
                // preferred; otherwise the current URL is reloaded with its sid replaced.
                String sid = (String) msg.obj;
                if(filter.getRedirectUrl(sid) != null){
                    alipayWebView.loadUrl(filter.getRedirectUrl(sid));
                }else{
                    alipayWebView.loadUrl(Constants.changeUrlSid(alipayWebView.getUrl(), sid));
                }

                break;
            case 1103:
            case 1104:
            case 1106:
                // The portal is started with CLEAR_TOP, but this activity is not finished here.
                Intent loginIntent = new Intent(this,PortalActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(loginIntent);
                break;
            case 1105:
                
                // The new intent carries no URL extra, so the new instance's onCreate skips
                // loadUrl.
                Intent loginAgainIntent = new Intent(this,AlipayActivity.class);
                this.startActivity(loginAgainIntent);
                
                finish();
                break;
            case 1102://退出
                finish();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, per the
        // Handler.Callback contract.
        return false;
    }


    @Override
    protected void onResume() {
        Constants.onAllActivityResume(this);//设置当前Activity
        // The title bar is set to a fixed label on every resume.
        TextView titleTextView =(TextView) (this.findViewById(R.id.webview_address));
        titleTextView.setText("支付宝");
        super.onResume();
        if(alipayWebView!= null){
            alipayWebView.resume();
        }
    }

    @Override
    public void onPause() {
        if(alipayWebView!= null){
            // The web view is paused before super.onPause, mirroring onResume, which resumes it
            // after super.onResume.
            alipayWebView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	refreshButton = null;
        Constants.onAllActivityDestroy(this,1);
        if (alipayWebView!=null) {
               // The listener is cleared and the view destroyed before nulling it; the null is
               // what the guard in handleMessage checks.
               alipayWebView.setSslErrorListener(null);
               alipayWebView.destroy();
               alipayWebView = null;
        }      
        super.onDestroy();
    }
    @Override
    public void onError(int error) {
        //cert_expird
        if(error == ERROR_CERT_EXPIRED ){
            String title = getString(R.string.https_cert_expired);
            showErrorDialog(title);
        }else if(error == ERROR_CERT_INVALID){  //cert_invild
            String title = getString(R.string.https_cert_invild);
            showErrorDialog(title);
        }
        
    }
    
    /**
     * 弹出错误提示框
     * @param errorTitle
     */
    private void showErrorDialog(String errorTitle) {    
        // The dialog is built once and reused, so its text stays the title passed on the first
        // call. Both buttons dismiss and close the activity, and isShowing keeps repeated errors
        // from stacking dialogs.
        if(sslDialog == null){
            sslDialog = new TBDialog(this, "警告", errorTitle);  
        }
        sslDialog.setPositiveButton(new View.OnClickListener() {
            public void onClick(View v) {
                sslDialog.dismiss();
                finish();
            }
        });
        sslDialog.setNegativeButton(new View.OnClickListener() {
            public void onClick(View v) {
                sslDialog.dismiss();
                finish();
            }
        });
   
        if (!sslDialog.isShowing()) {
            sslDialog.show();
        }  
    }
    
    
    private void showSecurityPayDialog(String errorTitle) {       
        // Same reuse pattern as showErrorDialog: built on first use, so the first title sticks,
        // and either button finishes the activity.
        if(securityDialog== null){
            securityDialog = new TBDialog(this, "警告", errorTitle);
        }
        

        securityDialog.setPositiveButton(new View.OnClickListener() {
            public void onClick(View v) {
                securityDialog.dismiss();
                finish();
            }
        });
        securityDialog.setNegativeButton(new View.OnClickListener() {
            public void onClick(View v) {
                
                securityDialog.dismiss();
                finish();
            }
        });
        
        if (!securityDialog.isShowing()) {
            securityDialog.show();
        }
    }

    @Override
    public boolean onPanelKeyDown(final int keyCode, final KeyEvent event) {
        boolean returnValue = false;
        // Only the down event of the back key is consumed; other keys and the up event return
        // false. CLEAR_TOP finishes the activities above an existing portal instance in the task,
        // and the IMFROM extra tells the portal where the user came from.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnValue = true;
            Bundle params = new Bundle();
            params.putString("IMFROM", "TcAlipay");
            Intent tIntent = new Intent(this,PortalActivity.class);
            tIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tIntent.putExtras(params);
            this.startActivity(tIntent);
        }
        
        return returnValue;
    }

    @Override
    protected String getPageName() {
        String pageName = "支付宝WAP支付";// 此处为拦截支付宝跳转的WAP
        return pageName;
    }
}
