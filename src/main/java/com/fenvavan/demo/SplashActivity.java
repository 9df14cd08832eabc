/*
 * Splash screen that shows its layout, logs an app-open event and opens MainActivity after a short
 * countdown. A Timer started in onCreate posts each tick to the UI thread, which decrements recLen
 * and calls goNextActivity once it reaches zero. With recLen 3, a 500 ms delay and a 600 ms
 * period, ticks fall near 0.5, 1.1 and 1.7 s, so the jump happens on the third tick. bJumpd makes
 * the jump run only once.
 */
package com.fenvavan.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synerel.base.LanguageActivity;
import com.synerel.utils.EventUtils;
import com.synerel.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */
public class SplashActivity extends LanguageActivity {
    private static final String TAG = "SplashActivity";


    private RelativeLayout splashAdContainer;

    private int recLen = 3;
    private Timer timer = new Timer();
    private boolean isRunning = true;
    private boolean bExitTimeHeart = false;

    /**
     * The timer thread only posts work, so recLen and the flags are read and written on the UI
     * thread.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    recLen--;
                    // When bExitTimeHeart is true the countdown stops without navigating.
                    if (bExitTimeHeart) {
                        timer.cancel();
                        return;
                    }
                    if (recLen <= 0) {
                        goNextActivity();
                        timer.cancel();
                        return;
                    }
                }
            });
        }
    };
    private boolean isSplashClick = false;
    private boolean bJumpd = false;

    private void goNextActivity() {
        LogUtil.i(TAG, "goNextActivity: "+this +" >"+bJumpd);
        if (!bJumpd) {
            bJumpd = true;
            timer.cancel();
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Zero animation ids show the main screen without a transition.
            overridePendingTransition(0,0);
            finish();
        }
    }

    /**
     * 启动倒计时，结束后进入主页
     */
    private void initNext(boolean serviceReq) {
        // A TimerTask can be scheduled only once, so this must run once per activity instance.
        timer.schedule(task, 500, 600);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ve_activity_splash_layout);
        isSplashClick = false;
        isRunning = true;
        EventUtils.onEvent(this, TAG);
        bExitTimeHeart = false;
        splashAdContainer = findViewById(R.id.splashAdContainer);
        isSplashClick = false;
        splashAdContainer.setVisibility(View.VISIBLE);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.APP_OPEN,null);
        initNext(true);

    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        // Stops further ticks once the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isRunning = true;
        // When isSplashClick is true on resume, navigation happens at once instead of waiting for
        // the countdown.
        if (isSplashClick) {
            goNextActivity();
        }
    }
}
