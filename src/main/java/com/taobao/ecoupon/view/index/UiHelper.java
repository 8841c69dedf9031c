/*
 * Static UI helpers shared by activities: a login prompt, a network check that shows a dialog and
 * later triggers a retry, and a press-back-twice exit. Two static flags hold the network and
 * back-press state for every activity in the process, so one activity's calls affect the next
 * caller.
 */
package com.taobao.ecoupon.view.index;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.taobao.util.NetWork;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.taobao.ecoupon.activity.DdtBaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.yunos.dd.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.CustomDialog;
import unnamed.ToastUtil;

public class UiHelper {
    /**
     * Called by checkNetwork on the first online check after an offline dialog has been shown.
     */
    public interface IRetry {
        public void retry();
    }

    /**
     * Set when the offline dialog is shown and cleared by the next online check.
     */
    static boolean networkErrorShown = false;

    /**
     * Both the quit button and cancelling the dialog finish the activity, so the user can only go
     * on by logging in. The login button logs a statistic and calls reLogin.
     */
    public static void showLoginDialog(final DdtBaseActivity activity) {
        CustomDialog d = ToastUtil.createDialog(activity,
                "您需要登录来继续使用淘点点", "",
                R.string.home_go_login, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TBS.Page.ctrlClicked(CT.Button, "唤起登录");
                        activity.reLogin();
                    }
                }, R.string.home_quit, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
        d.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        d.show();
    }

    /**
     * Returns false and shows a dialog while offline. The first online check after that calls
     * retry.retry, so retry must be non-null whenever an error was shown.
     */
    public static boolean checkNetwork(final Activity activity, IRetry retry) {
        if (!NetWork.isNetworkAvailable(activity)) {
            networkErrorShown = true;
            ToastUtil.createDialog(activity, "网络连接错误，设置网络连接", "",
                    R.string.home_set_network, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // API 11 and later open the Wi-Fi settings action. Older releases get an
                    // explicit settings component with the VIEW action.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.network");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    activity.startActivity(intent);
                }
            }, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            }).show();

            return false;
        } else {
            // Trace: an offline call sets the flag; the next online call runs retry once and
            // clears it; later online calls skip retry.
            if (networkErrorShown) {
                retry.retry();
            }
            networkErrorShown = false;
            return true;
        }
    }

    /**
     * volatile because the Timer thread writes this flag while the UI thread reads it.
     */
    private static volatile Boolean backPressed = false;

    public static void confirmExit(Activity activity) {
        // The first press only shows the toast and arms the flag. A second press within 2000 ms
        // finishes the activity; after that the next press counts as a first press again.
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(activity,
                    "再按一次返回键退出淘点点",
                    Toast.LENGTH_SHORT).show();
            // Each first press starts a new Timer thread that clears the flag after 2000 ms and
            // then ends.
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressed = false;
                    tExit.cancel();
                }
            }, 2000);
        } else {
            activity.finish();
        }
    }

}
