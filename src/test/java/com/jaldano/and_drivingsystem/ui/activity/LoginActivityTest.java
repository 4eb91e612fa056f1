/*
 * Drives LoginActivity through its form. typeAndLogin builds a fresh activity, fills the phone and
 * password, and clicks login. Each test then checks what was started, the toast, and the saved
 * phone and token. One test skips the form because a token is already stored.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
public class LoginActivityTest extends AppTestSupport {

    /**
     * Returns right after the click without waiting, so each caller waits for the outcome it
     * expects.
     */
    private LoginActivity typeAndLogin(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPsw)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void registeredPhoneAndPasswordOpenTheMainScreen() {
        LoginActivity activity = typeAndLogin(SEED_PHONE, SEED_PASSWORD);
        // Login replies asynchronously, so the test waits for a started activity before checking
        // that it is MainActivity.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        nextStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(SEED_PHONE, SharedPreferencesUtils.getphone());
        assertTrue(SharedPreferencesUtils.getaccess_token().length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = typeAndLogin(SEED_PHONE, "wrong1");
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedWithoutSending() {
        // An empty password is caught locally, so no token is ever saved.
        LoginActivity activity = typeAndLogin(SEED_PHONE, "");
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtils.getaccess_token());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedTokenGoesStraightOnWithThePushPayload() {
        // With a token already saved, creating the activity goes straight to MainActivity and
        // passes the mJPushJson extra along unchanged.
        SharedPreferencesUtils.setaccess_token("some-token");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("mJPushJson", "{}")).setup().get();
        assertEquals("{}", nextStarted(activity, MainActivity.class).getStringExtra("mJPushJson"));
    }
}
