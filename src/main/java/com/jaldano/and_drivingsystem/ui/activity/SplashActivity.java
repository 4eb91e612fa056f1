/*
 * Shows a splash screen with custom fonts, then opens the login screen after a delay, passing on
 * any push notification JSON it was started with. The static isStartEd flag makes the 1500 ms
 * delay apply only to the first launch in the process; later launches forward at once.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;

/**
 * 描述：欢迎
 */
public class SplashActivity extends Activity {
    private Handler handle;
    private Runnable task;
    private String mJPushJson;
    private static boolean isStartEd;
    /**
     * 极光推送的跳转（全新开始Activity）
     * @param mJPushJson
     */
    public static void startActivityForJPushReceiver(Context mContext, String mJPushJson) {
        // NEW_TASK is needed when the caller is not an activity, as with a broadcast receiver.
        mContext.startActivity(new Intent(mContext, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("mJPushJson", mJPushJson));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mJPushJson = getIntent().getStringExtra("mJPushJson");
        // Font loading is wrapped so that a missing or unreadable asset only loses the styling and
        // the launch still proceeds.
        try {
            TextView tv1 = (TextView) findViewById(R.id.tv1);
            Typeface face1 = Typeface.createFromAsset(getAssets(), "fonts/ds.ttf");
            tv1.setTypeface(face1);
            TextView tv2 = (TextView) findViewById(R.id.tv2);
            Typeface face2 = Typeface.createFromAsset(getAssets(), "fonts/fzjl.ttf");
            tv2.setTypeface(face2);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        task = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (mJPushJson != null)intent.putExtra("mJPushJson", mJPushJson);// 有极光推送的参数, 一并传给下一个Activity
                isStartEd = true;
                startActivity(intent);
                finish();
            }
        };
        handle = new Handler();
        handle.postDelayed(task, isStartEd ? 0 : 1500);// 再次启动, 闪一下
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops a screen that is destroyed before the delay ends from
        // opening the login screen.
        handle.removeCallbacks(task);
        handle = null;
        task = null;
    }
}
