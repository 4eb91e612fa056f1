/*
 * Tests push handling by sending JPush broadcasts straight to the application, then following the
 * chain of screens the app starts: each screen is built from the intent the one before it started.
 * The second test signs up a user at the backend, logs in through the login screen, and polls a
 * backend page until that page shows this device's registration id.
 */
package com.jaldano.and_drivingsystem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import cn.jpush.android.api.JPushInterface;
import com.jaldano.and_drivingsystem.ui.activity.LoginActivity;
import com.jaldano.and_drivingsystem.ui.activity.MainActivity;
import com.jaldano.and_drivingsystem.ui.activity.SplashActivity;
import com.jaldano.and_drivingsystem.ui.activity.WatchNoticeActivity;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages. */
public class JPushReceiverTest extends AppTestSupport {

    /** A cached custom message, opened as a notification, travels Splash, Login and Main to the notice. */
    @Test
    public void openedMessageTravelsToTheNotice() throws Exception {
        loggedInAsNewUser();
        Application app = RuntimeEnvironment.getApplication();
        // The message's extra JSON: a notice with id 103 whose link points at the backend's page
        // for that notice.
        String notice = "{\"id\":\"103\",\"title\":\"x\",\"type\":1,\"is_read\":false,\"link\":\"" + host() + "/page/notice/103\"}";
        // The message must be received first, because the opened broadcast carries only the same
        // message id "m1" and relies on the cached message.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, notice).putExtra(JPushInterface.EXTRA_MESSAGE, "紧急通知")
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m1"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m1"));
        // Runs the receivers' work posted to the main looper.
        shadowOf(getMainLooper()).idle();
        // The splash is started from the application, not from an activity, so the intent is read
        // from the application's shadow.
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Moves the main-looper clock 1.5 s ahead, so the splash's delayed start of the login
        // screen fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A token is already stored, so the login screen is expected to start MainActivity without
        // any input.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                nextStarted(splash, LoginActivity.class)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                nextStarted(login, MainActivity.class)).setup().get();
        WatchNoticeActivity watch = Robolectric.buildActivity(WatchNoticeActivity.class,
                nextStarted(main, WatchNoticeActivity.class)).setup().get();
        // The notice screen must show the pushed message text as a line of its own.
        assertTrue(texts(watch.getWindow().getDecorView()).contains("紧急通知\n"));
    }

    /** Logging in binds the push registration id at the backend (after the app's 20 s wait). */
    @Test
    public void loginBindsTheRegistrationId() throws Exception {
        // "136" plus eight digits. For example, a hash of -123456789 gives 123456789 % 100000000 =
        // 23456789, which makes the phone 13623456789.
        String phone = "136" + String.format("%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000);
        String token = newUser(phone, 1);
        // The first "base" entry of /stat links to a page whose table lists this user's push
        // binding.
        String page = new JSONObject(call("/stat", token)).getJSONArray("base").getJSONObject(0).getString("link");
        String row = "<td>推送绑定</td><td>" + JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()) + "</td>";
        // Before the login, the row reads 未绑定 (not bound).
        assertTrue(read(page).contains("<td>推送绑定</td><td>未绑定</td>"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPsw)).setText(SEED_PASSWORD);
        // The click sends the login; the wait that follows ends once the reply has led the screen
        // to start its next activity.
        login.findViewById(R.id.btn_login).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Polls every 500 ms for up to 30 s, which leaves room beyond the app's own wait before it
        // binds.
        long deadline = System.currentTimeMillis() + 30000;
        while (!read(page).contains(row)) {
            assertTrue("not bound in 30 s", System.currentTimeMillis() < deadline);
            Thread.sleep(500);
        }
    }

    /**
     * Reads the whole page as UTF-8 over a plain URL connection, outside the app's HTTP client.
     */
    private static String read(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
