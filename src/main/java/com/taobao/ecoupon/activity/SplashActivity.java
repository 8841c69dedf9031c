/*
 * Launch screen that waits about two seconds on a background thread, then sends a message through
 * SplashHandler, after which handleMessage routes the app onward and finishes this activity. The
 * route comes from an int extra read under a key held in a string resource. START_MAIN and unknown
 * values open PortalActivity, or the intro screen when showIntro is set, while START_DETAIL,
 * START_ORDER and START_WEB start nothing here. The wait begins in onCreateHeadline, and onDestroy
 * cancels the handler.
 */
package com.taobao.ecoupon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;

import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import unnamed.SplashHandler;

/**
 * 启动界面
 */
public class SplashActivity extends DdtBaseActivity implements Handler.Callback {
    public static final int START_MAIN = 0;
    public static final int START_DETAIL = 1;
    public static final int START_ORDER = 2;
    public static final int START_WEB = 3;


    static final int INIT_FINISHED_MESSAGE = 2;
    /**
     * Splash duration in milliseconds.
     */
    static final long SPLASH_SCREEN_TIME = 2000;

    /**
     * Set by the background thread just before the elapsed time is measured.
     */
    long startTime = -1;

    boolean showIntro = false;

    @SuppressLint("HandlerLeak")
    private SplashHandler mHandler = new SplashHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TaoApplication.sHasActivityStarted = true;
    }

    @Override
    protected void onCreateHeadline() {
        // Page statistics are turned off for the splash before the base class builds the headline;
        // the timed wait starts here rather than in onCreate.
        setTBSPageEnable(false);
        super.onCreateHeadline();
        init();
    }

    @Override
    protected GestureDetector.OnGestureListener obtainGestureListener() {
        return null;
    }

    @Override
    protected String getPageName() {
        return "启动界面";
    }

    private void doInited() {
        int startAction = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra gives 0, which is START_MAIN.
            startAction = intent.getIntExtra(getString(R.string.push_start_intent), 0);
        }
        switch (startAction) {
        case START_DETAIL:
        case START_ORDER:
        case START_WEB:
            break;
        case START_MAIN:
        default:
            if (showIntro) {
                gotoIntroActivity();
            } else {
                gotoMainActivity();
            }
            break;
        }
        // Finishes in every case, including the push routes that start nothing.
        finish();
    }

    private void gotoIntroActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.hold);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, PortalActivity.class);
        // With CLEAR_TOP, if PortalActivity is already in the task, the activities above it are
        // removed instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.hold);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cancelled when the splash is destroyed, whether or not the wait has
        // ended.
        mHandler.cancel();
    }

    private void init() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                startTime = System.currentTimeMillis();
                // startTime is set just above, so timelength is close to 0 and the thread sleeps
                // for nearly the full 2000 ms.
                long timelength = System.currentTimeMillis() - startTime;
                if (timelength < SPLASH_SCREEN_TIME)
                    SystemClock.sleep(SPLASH_SCREEN_TIME - timelength);
                // Empty message; handleMessage does not read it and only calls doInited.
                mHandler.obtainMessage().sendToTarget();
            }
        }).start();
    }

    // handle init message
    @Override
    public boolean handleMessage(Message msg) {
        doInited();
        return true;
    }
}
