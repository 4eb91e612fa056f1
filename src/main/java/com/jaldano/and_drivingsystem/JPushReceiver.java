/*
 * Receives push broadcasts and links custom messages to later notification taps. A received custom
 * message has its extras JSON parsed into a notice, gets the message text as its title, and is
 * stored as JSON under its message id. When a notification is opened, the JSON stored under the
 * same message id is handed to the splash screen.
 */
package com.jaldano.and_drivingsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.ui.activity.SplashActivity;

import java.util.HashMap;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Static, so stored notices last only as long as the process; entries are added and read here
     * but never removed.
     */
    private static HashMap<String, String> map = new HashMap<>();
    private static final String TAG = "JPushReceiver";

    public static final String KEY_JPUSHJSON = "mJPushJson";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Gson gson = new Gson();
            // The extras JSON fills the notice fields, then the message body replaces its title.
            GsonNotice.Notice notice = gson.fromJson(extras, GsonNotice.Notice.class);
            notice.setTitleX(bundle.getString(JPushInterface.EXTRA_MESSAGE));

            map.put(bundle.getString(JPushInterface.EXTRA_MSG_ID), gson.toJson(notice));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // nothing to do when a notification arrives
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Null when no custom message with this id was stored in the current process, for
            // example after a restart.
            String mJPushJson = map.get(bundle.getString(JPushInterface.EXTRA_MSG_ID));
            SplashActivity.startActivityForJPushReceiver(context, mJPushJson);

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

}
