package com.jaldano.and_drivingsystem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.ui.activity.SplashActivity;
import com.jaldano.and_drivingsystem.ui.fragment.Tab1Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab2Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab3Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab4Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab5Fragment;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's Robolectric tests: starts the backend stand-in (once per JVM, before any
 * sandbox loads HttpUtil), waits for replies on the main looper, and talks to the backend
 * directly to set up and check its state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    public static final String SEED_PHONE = "13800000000";
    public static final String SEED_PASSWORD = "123456";
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build();

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    /** The app keeps its tab fragments and the splash's "started" flag in statics: start afresh. */
    @Before
    public void resetAppStatics() {
        for (Class<?> tab : new Class<?>[]{Tab1Fragment.class, Tab2Fragment.class, Tab3Fragment.class,
                Tab4Fragment.class, Tab5Fragment.class}) {
            ReflectionHelpers.setStaticField(tab, "fragment", null);
        }
        ReflectionHelpers.setStaticField(SplashActivity.class, "isStartEd", false);
        ReflectionHelpers.setStaticField(HqkOkHttpHelper.class, "client", null);
    }

    /** Puts the interceptor in front of the app's own calls (HqkOkHttpHelper): to hold, fail or answer them. */
    public static OkHttpClient intercept(Interceptor interceptor) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        ReflectionHelpers.setStaticField(HqkOkHttpHelper.class, "client", client);
        return client;
    }

    /** Holds the app's calls to URLs holding any of the texts until the latch opens. */
    public static OkHttpClient hold(CountDownLatch release, String... urlParts) {
        return intercept(chain -> {
            for (String part : urlParts) {
                if (chain.request().url().toString().contains(part)) {
                    try {
                        release.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
            return chain.proceed(chain.request());
        });
    }

    /** Runs the main looper until the app's calls through the client have all been answered. */
    public static void settled(OkHttpClient client) {
        until(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void until(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String host() {
        return System.getProperty("ds.host");
    }

    /** A GET or form POST straight to the backend; returns its "data" or fails on a non-zero ret. */
    public static String call(String path, String token, String... form) throws Exception {
        String url = host() + path + (path.contains("?") ? "&" : "?") + "access_token=" + token;
        Request.Builder request = new Request.Builder().url(url);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder().add("access_token", token);
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        JSONObject reply = new JSONObject(CLIENT.newCall(request.build()).execute().body().string());
        assertEquals(reply.toString(), 0, reply.getInt("ret"));
        return reply.opt("data") == null ? "" : reply.get("data").toString();
    }

    /** Signs up a fresh user of the given type straight at the backend; returns its token. */
    public static String newUser(String phone, int type) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone).addFormDataPart("password", SEED_PASSWORD)
                .addFormDataPart("name", "测试").addFormDataPart("license_plate", "豫H54321")
                .addFormDataPart("driving_license", "410800199001011234")
                .addFormDataPart("qualification_license", "").addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("face_image", "face.jpg", RequestBody.create(MediaType.parse("image/jpg"), TestImages.jpeg()))
                .build();
        Request request = new Request.Builder().url(host() + "/user/signup").post(body).build();
        JSONObject reply = new JSONObject(CLIENT.newCall(request).execute().body().string());
        return reply.getJSONObject("data").getString("access_token");
    }

    /** Logs the app in as a fresh user, as a finished login leaves it; returns the token. */
    public static String loggedInAsNewUser() throws Exception {
        String phone = "139" + String.format("%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000);
        String token = newUser(phone, 1);
        SharedPreferencesUtils.setaccess_token(token);
        SharedPreferencesUtils.setphone(phone);
        return token;
    }

    /** Logs the app in as the seed user, as a finished login leaves it; returns the token. */
    public static String loggedInAsSeedUser() throws Exception {
        String token = new JSONObject(call("/user/login", "", "phone", SEED_PHONE, "password", SEED_PASSWORD))
                .getString("access_token");
        SharedPreferencesUtils.setaccess_token(token);
        SharedPreferencesUtils.setphone(SEED_PHONE);
        return token;
    }

    /** The next activity the given one started, checked against the expected class. */
    public static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Sets the device's active network (null: none). */
    public static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    /** Puts the device on Wi-Fi: Robolectric's default mobile network counts as weak before a face check. */
    public static void onWifi() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest (support) AlertDialog and runs its click. */
    public static void clickDialog(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
