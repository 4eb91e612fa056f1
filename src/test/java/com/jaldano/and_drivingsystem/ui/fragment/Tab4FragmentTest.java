/*
 * Tests the profile tab reached through btnTab4: it shows the user, opens the user, about and
 * feedback screens, and logs out. It also runs the update check that compares the installed
 * versionName with the server's /appversion reply. The installed version is changed through the
 * package manager shadow, and the reply is replaced by an interceptor when needed.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.activity.AboutActivity;
import com.jaldano.and_drivingsystem.ui.activity.FeedBackActivity;
import com.jaldano.and_drivingsystem.ui.activity.LoginActivity;
import com.jaldano.and_drivingsystem.ui.activity.MainActivity;
import com.jaldano.and_drivingsystem.ui.activity.UserActivity;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import java.io.File;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Profile and update check, on the profile tab. */
public class Tab4FragmentTest extends AppTestSupport {

    private MainActivity openProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnTab4).performClick();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndOpensItsScreensAndLogsOut() throws Exception {
        loggedInAsSeedUser();
        MainActivity activity = openProfile();
        // The name appears once the seeded user's data has loaded.
        until(() -> text(activity, R.id.tvName).equals("张三"));
        assertEquals(SEED_PHONE, text(activity, R.id.textphone));

        activity.findViewById(R.id.linuser).performClick();
        nextStarted(activity, UserActivity.class);
        activity.findViewById(R.id.about).performClick();
        nextStarted(activity, AboutActivity.class);
        activity.findViewById(R.id.feedback).performClick();
        nextStarted(activity, FeedBackActivity.class);

        // Logging out clears the stored token to "" and opens login.
        activity.findViewById(R.id.button).performClick();
        assertEquals("", SharedPreferencesUtils.getaccess_token());
        nextStarted(activity, LoginActivity.class);
    }

    /** Versions are compared part by part as numbers, so 10 is newer than 9.0. */
    @Test
    public void versionTenIsNewerThanNine() throws Exception {
        loggedInAsNewUser();
        // Sets the installed versionName that the update check reads.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "9.0";
        // Only /appversion gets a canned reply, with numeric version 10. Every other request goes
        // on to the server.
        intercept(chain -> !chain.request().url().encodedPath().equals("/appversion") ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{'ret':0,'data':{'version':10,'content':''}}")).build());
        openProfile();
        until(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        // The dialog shows the offered version as "10.0".
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("发现新版本10.0"));
    }

    @Test
    public void newerVersionIsOfferedAndADownloadThatIsNotThisAppIsNotInstalled() throws Exception {
        loggedInAsNewUser();
        MainActivity activity = openProfile();
        until(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        // The tip next to the version entry shows the found-new-version string while the dialog is
        // open.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.is_find_new_version),
                text(activity, R.id.newVersionTip));
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本1.1"));

        File apk = new File(Environment.getExternalStorageDirectory(), "yuanxing.apk");
        // Removes any file left by an earlier run, so the length check reflects only this
        // download.
        apk.delete();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> latestDialog() instanceof ProgressDialog);
        Dialog progress = latestDialog();
        until(() -> !progress.isShowing());
        // The downloaded file is 262144 bytes.
        assertEquals(262144, apk.length());
        Intent started;
        // Drains every activity the screen started. None is ACTION_VIEW, so the downloaded file
        // was not handed on to be installed.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
        // Nothing was started from the application context either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionIsReportedAsTheLatest() throws Exception {
        loggedInAsNewUser();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
        MainActivity activity = openProfile();
        String latest = RuntimeEnvironment.getApplication().getString(R.string.is_already_new_version);
        until(() -> text(activity, R.id.newVersionTip).equals(latest));
        // A matching version gives only the already-latest tip, with no dialog showing.
        assertFalse(latestDialog() != null && latestDialog().isShowing());
    }
}
