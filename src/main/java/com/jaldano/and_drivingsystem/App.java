/*
 * Application class for the app process: it publishes itself as a static singleton, sets up HTTP
 * timeouts, preferences, push messaging and crash reporting at startup, and holds shared state for
 * the rest of the app. It collects face-verification ids and joins up to three of them into one
 * comma-separated string. bindJPush starts a background thread that polls for the push
 * registration id, then waits for an access token, then posts the id to the server once.
 */
package com.jaldano.and_drivingsystem;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.pgyersdk.crash.PgyCrashManager;
import com.jaldano.and_drivingsystem.utils.BasePreferences;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.DebugLog;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    /**
     * Assigned in both attachBaseContext and onCreate, so the instance is available from the
     * earliest lifecycle callback onward.
     */
    public static App INSTANCE = null;

    /**
     * Starts empty and is filled by the polling thread in bindJPush; a non-blank value ends the
     * first polling phase.
     */
    private String registrationID = "";
    /**
     * Shared retry counter for both polling phases of bindJPush; it is reset at the start of each
     * call and again once the registration id is found.
     */
    private int tryCount = 0;

    /**
     * Filled by addFaceVerifyId, emptied by clearFaceVerifyIds and read by getFaceVerifyIds;
     * duplicates are kept.
     */
    private List<Long> face_verify_ids = new ArrayList<>();

    /**
     * Returns null when no id was added; otherwise pads the list by repeating its last id until it
     * holds three entries, then joins the first three with commas. For example, ids [7, 9] become
     * [7, 9, 9] and the result is "7,9,9"; with five ids only the first three are used. The
     * padding stays in the list after the call.
     */
    public String getFaceVerifyIds() {

        String ids = null;
        if (!face_verify_ids.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            try {
                while (face_verify_ids.size() < 3) {
                    face_verify_ids.add(face_verify_ids.get(face_verify_ids.size() - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Lists longer than three are cut to their first three entries.
            int count = face_verify_ids.size();
            if (count > 3)
                count = 3;

            for (int i = 0; i < count; i++) {
                Long item = face_verify_ids.get(i);
                if (item != null) {
                    builder.append(item);
                    if (i < count - 1) {
                        builder.append(",");
                    }
                }
            }
            ids = builder.toString();
        }
        return ids;
    }

    public void clearFaceVerifyIds() {
        this.face_verify_ids.clear();
    }

    public void addFaceVerifyId(long id) {
        face_verify_ids.add(id);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so code running in between already sees the
        // instance.
        INSTANCE = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        // 60,000 ms, i.e. one minute, used for the connect, write and read timeouts.
        int time = 1 * 60 * 1000;
        HqkOkHttpHelper.setConnectionTime(time);
        HqkOkHttpHelper.setWriteTime(time);
        HqkOkHttpHelper.setReadTime(time);

        TipsUtils.init(this);
        BasePreferences.init(this, "com.jaldano.and_drivingsystem.xml");

        // 极光
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        PgyCrashManager.register(this);
    }

    /**
     * Each failed check sleeps one second and increments tryCount; the loop gives up once tryCount
     * passes 20, i.e. after 21 tries. Each call starts a new thread.
     */
    public void bindJPush() {
        tryCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // registrationID is checked before it is fetched, so the first pass fetches it
                    // unless an earlier call already stored one.
                    if (registrationID.trim().length() != 0) {
                        // Resets the counter so the access-token wait gets its own 21 tries.
                        tryCount = 0;

                        while (true) {
                            if (!TextUtils.isEmpty(SharedPreferencesUtils.getaccess_token())) {
                                try {
                                    // When a token exists, the thread waits 20 seconds before
                                    // posting the registration id.
                                    Thread.sleep(20 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                DebugLog.e("获取到registrationID=" + registrationID);
                                DebugLog.e("获取到getaccess_token");
                                HqkOkHttpHelper.getWebDataByPost(HttpUtil.registration, new HqkOkHttpHelper.HqkOkHttpListener() {
                                    @Override
                                    public void onHqkError(int requestID, Object info) {
                                    }

                                    @Override
                                    public void onHqkResponse(int requestID, Object info) {
                                        // A code of 0 from DataUtil.getCode counts as success;
                                        // either way the result is only logged.
                                        int code = DataUtil.getCode(info.toString());
                                        if (code == 0) {
                                            DebugLog.e("绑定极光推送成功! registrationID=" + registrationID);
                                        } else {
                                            DebugLog.e("绑定极光推送失败!");
                                        }
                                    }

                                    @Override
                                    public void inHqkProgress(Object info) {
                                    }
                                }, HttpParmasUtil.POST.registration(registrationID));
                                // Ends the thread after a single request is sent.
                                return;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ++tryCount;
                            if (tryCount > 20) {
                                break;
                            }
                        }
                        // Also reached when the token never appears; in that case the thread ends
                        // without logging a failure.
                        return;
                    }
                    registrationID = JPushInterface.getRegistrationID(App.this);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ++tryCount;
                    if (tryCount > 20) {
                        break;
                    }
                }
                // Reached only when no registration id was obtained after 21 tries.
                DebugLog.e("失败 无法获取registrationID=" + registrationID);
            }
        }).start();

    }

}
