/*
 * Drives RegisterActivity, opened from LoginActivity's register button. withFacePhoto first
 * records a face photo through the camera-and-crop flow. fill types a valid form for a given
 * phone. The tests then tick the user type boxes and send, and check the toast, any warning
 * dialog, the started activity and what the server reports for the phone. Each test uses a freshly
 * generated phone, so runs do not collide on the server.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Register. */
public class RegisterActivityTest extends AppTestSupport {

    /**
     * "137" followed by eight zero-padded digits gives 11 digits; a hash of 123 gives 13700000123.
     */
    private static String freshPhone() {
        return "137" + String.format("%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Leaves the user type unchecked, so each test picks one itself.
     */
    private static void fill(Activity a, String phone) {
        type(a, R.id.etPhone, phone);
        type(a, R.id.etName, "王五");
        EditText plate = a.findViewById(R.id.etCarNumber);
        // The plate field already holds its prefix, so the digits are inserted at the cursor
        // rather than replacing the text; the server then stores 豫H12345.
        plate.getText().insert(plate.getSelectionStart(), "12345");
        type(a, R.id.etPsw, "123456");
        type(a, R.id.etConfirmPsw, "123456");
    }

    /**
     * The toast is reset first, so the wait only ends on a toast caused by this click.
     */
    private static String submit(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.btn_register).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asks the server whether the phone is registered; 0 means it is not.
     */
    private static int userExists(String phone) throws Exception {
        return new JSONObject(call("/user/exist?phone=" + phone, "")).getInt("is_exist");
    }

    /**
     * Checks the action and request code of the next start for a result, then drains the same
     * intent from the plain started list so that a later nextStarted does not pick it up.
     */
    private static Intent started(Activity a, String action, int requestCode) {
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        shadowOf(a).getNextStartedActivity();
        return next.intent;
    }

    private RegisterActivity withFacePhoto() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                nextStarted(login, RegisterActivity.class)).setup().get();
        // The face icon opens a dialog; its positive button starts the camera with code 2.
        a.findViewById(R.id.ivFaceAuth).performClick();
        clickDialog(BUTTON_POSITIVE);
        // A camera result with null data is enough for the activity to start the crop with code 3.
        shadowOf(a).receiveResult(started(a, MediaStore.ACTION_IMAGE_CAPTURE, 2), Activity.RESULT_OK, null);
        Intent crop = started(a, "com.android.camera.action.CROP", 3);
        Bitmap face = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // The crop returns a 320x320 bitmap in "data", after which the status reads "recorded".
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
        assertEquals("已录入", ((TextView) a.findViewById(R.id.tvFaceStatus)).getText().toString());
        return a;
    }

    /** Face photo and a driver + practitioner form (the plate typed after its prefix) sign up (type 5), save the login and open main. */
    @Test
    public void faceAndFormSignUpAndOpenTheMainScreen() throws Exception {
        RegisterActivity a = withFacePhoto();
        String phone = freshPhone();
        fill(a, phone);
        // Ticking cb1 and cb3 makes the licence and qualification fields appear; this pair signs
        // up as type 5.
        a.findViewById(R.id.cb1).performClick();
        a.findViewById(R.id.cb3).performClick();
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.etCard).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) a.findViewById(R.id.etqualification_license).getParent()).getVisibility());
        type(a, R.id.etCard, "410800199001011234");
        type(a, R.id.etqualification_license, "410800199001011234567");
        // No warning dialog comes up for this pair, so the click sends at once.
        a.findViewById(R.id.btn_register).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        nextStarted(a, MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals(phone, SharedPreferencesUtils.getphone());
        JSONObject user = new JSONObject(call("/user/view", SharedPreferencesUtils.getaccess_token()));
        assertEquals(phone, user.getString("phone"));
        assertEquals(5, user.getInt("type"));
        assertEquals("豫H12345", user.getString("license_plate"));
        // The 21-digit qualification number is one of the three accepted lengths.
        assertEquals("410800199001011234567", user.getString("qualification_license"));
        assertFalse(user.getString("face_url").isEmpty());
    }

    /** Phone, name, plate, licence, qualification, password and type rules refuse without sending. */
    @Test
    public void formRulesRefuseWithoutSending() throws Exception {
        RegisterActivity a = withFacePhoto();
        String phone = freshPhone();
        // Each rule is met in turn, and the fix is kept, so the next send reaches the next rule; a
        // seven-digit phone fails the 11-digit minimum first.
        fill(a, "1370000");
        assertEquals("手机号码不能小于11位", submit(a));
        type(a, R.id.etPhone, phone);
        type(a, R.id.etName, "");
        assertEquals("请输入姓名", submit(a));
        type(a, R.id.etName, "王五");
        // Only five characters after the prefix replace 12345, so the plate is one short.
        type(a, R.id.etCarNumber, "豫H1234");
        assertEquals("请填写正确的车牌号码", submit(a));
        type(a, R.id.etCarNumber, "豫H12345");
        a.findViewById(R.id.cb1).performClick();
        // 17 digits; the licence must have 18.
        type(a, R.id.etCard, "41080019900101123");
        assertEquals("驾驶证号应为18位", submit(a));
        type(a, R.id.etCard, "410800199001011234");
        a.findViewById(R.id.cb3).performClick();
        // 20 digits fall between the accepted 18, 19 and 21; the 19-digit number that follows
        // passes.
        type(a, R.id.etqualification_license, "41080019900101123456");
        assertEquals("资格证号应为18/19/21位", submit(a));
        type(a, R.id.etqualification_license, "4108001990010112345");
        // Five characters are below the six-to-sixteen range.
        type(a, R.id.etPsw, "12345");
        type(a, R.id.etConfirmPsw, "12345");
        assertEquals("密码只能是6~16位数", submit(a));
        type(a, R.id.etPsw, "123456");
        // Only the first field now holds six characters, so the two no longer match.
        assertEquals("两次密码不一致", submit(a));
        type(a, R.id.etConfirmPsw, "123456");
        // Clicking cb1 and cb3 again clears both, leaving no user type.
        a.findViewById(R.id.cb1).performClick();
        a.findViewById(R.id.cb3).performClick();
        assertEquals("请选择用户类型", submit(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        // None of the refusals reached the server, so the fresh phone is still unregistered.
        assertEquals(0, userExists(phone));
    }

    /** A vehicle owner (type 2) is warned "车主类型的考核不计入统计" and signs up only after 确定. */
    @Test
    public void vehicleOwnerConfirmsBeforeSending() throws Exception {
        RegisterActivity a = withFacePhoto();
        String phone = freshPhone();
        fill(a, phone);
        // cb2 alone makes the user a vehicle owner, and sending shows a warning before any
        // request.
        a.findViewById(R.id.cb2).performClick();
        a.findViewById(R.id.btn_register).performClick();
        Dialog warning = latestDialog();
        assertTrue(texts(warning.getWindow().getDecorView()).contains("车主类型的考核不计入统计"));
        // Nothing is sent while the warning is open.
        assertEquals(0, userExists(phone));
        clickDialog(BUTTON_POSITIVE);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        nextStarted(a, MainActivity.class);
        assertEquals(2, new JSONObject(call("/user/view", SharedPreferencesUtils.getaccess_token())).getInt("type"));
    }

    /** A registered phone is warned on leaving the field and refused on sending. */
    @Test
    public void registeredPhoneIsWarnedAndRefused() {
        RegisterActivity a = withFacePhoto();
        fill(a, SEED_PHONE);
        a.findViewById(R.id.cb2).performClick();
        ShadowToast.reset();
        // Moving focus from the phone to the name field makes the activity check the phone with
        // the server and warn about it.
        a.findViewById(R.id.etPhone).requestFocus();
        a.findViewById(R.id.etName).requestFocus();
        until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.btn_register).performClick();
        ShadowToast.reset();
        // Confirming the vehicle-owner warning sends, and the server's refusal brings back the
        // same toast.
        clickDialog(BUTTON_POSITIVE);
        until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestDialog().isShowing());
        // The dialog is closed and no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
