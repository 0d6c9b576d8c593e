/*
 * Shows a full-screen splash, registers it with the application object and hands that object a
 * handler. When the handler receives message 0, it schedules a switch to the login screen if no
 * GUID is saved, or to the main screen otherwise, so the splash stays up for at least three
 * seconds from onCreate. Destroying the activity drops any pending switch.
 */
package com.melrafen.check.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melrafen.check.R;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;
import com.melrafen.check.utils.StringUtils;
import com.melrafen.check.utils.TimeUtil;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {
    /**
     * Static, so it holds the time of the latest onCreate; the handler measures loading time from
     * it.
     */
    private static long mStartTime = 0;
    private final Handler mHandler = new MyHandler(this);

    private final Runnable goToNextActivity = new Runnable() {
        @Override
        public void run() {
            final Intent mIntent;
            // An empty, blank or "null" saved GUID counts as not logged in.
            String guid = (String) SpUtils.get(SplashActivity.this, Constant.GUID_SP, "");
            if (StringUtils.isEmpty(guid)) {
                mIntent = new Intent(SplashActivity.this, LoginActivity.class);
            } else {
                mIntent = new Intent(SplashActivity.this, MainActivity.class);
            }
            startActivity(mIntent);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidTools.setFullScreen(this);

        setContentView(R.layout.activity_splash);
        mStartTime = System.currentTimeMillis();

        MyApplication.getInstance().addActivity(SplashActivity.this);

        MyApplication.getInstance().initData(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early cancels the pending move to the next screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private class MyHandler extends Handler {
        private final WeakReference<SplashActivity> mActivity;

        public MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // Keep the splash visible for at least SHOW_TIME_MIN ms
                    long loadingTime = TimeUtil.getcurrentTimeMillis() - mStartTime;
                    // Example: if message 0 arrives 1200 ms after onCreate, the switch is posted
                    // with a 1800 ms delay; if it arrives after 3500 ms, it is posted at once.
                    int SHOW_TIME_MIN = 3000;
                    if (loadingTime < SHOW_TIME_MIN) {
                        mHandler.postDelayed(goToNextActivity,
                                SHOW_TIME_MIN - loadingTime);
                    } else {
                        mHandler.post(goToNextActivity);
                    }
                    break;
                // Any other message code is ignored.
                default:

            }
        }
    }
}
