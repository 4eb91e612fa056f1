/*
 * Drives the study-item detail screen under Robolectric, from the video through both face checks
 * to the exam. open() logs in a new user, turns on Wi-Fi, reads study item 1 from the server,
 * registers a 20-second fake video for its URL and starts the screen with the item as an extra.
 * playUntilDialog advances simulated time one second at a time until a new face-check tips dialog
 * appears. faceCheck confirms that dialog and returns a result for the FaceCheckerActivity it
 * starts. playToEnd waits until the complete button reports the end, and the two tests chain these
 * helpers in playback order.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import com.google.gson.Gson;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonStudy;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Study an item with a video, face checks 3 and 4, then the exam. */
public class SfetyrDetailedtivityTest extends AppTestSupport {
    /**
     * Set by open() before studyItem1() runs, because studyItem1 needs it for its /study/list
     * call. Both tests reuse it to re-read the list later.
     */
    private String token;
    /**
     * The study item passed to the screen. It is kept so the assertions can compare the loaded
     * page against its detail URL.
     */
    private GsonStudy.DataBean item;

    private SfetyrDetailedtivity open() throws Exception {
        token = loggedInAsNewUser();
        onWifi();
        item = studyItem1();
        // The shadow player only plays data sources that have registered media info.
        // MediaInfo(20000, 0) gives a 20 000 ms clip whose preparation has no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getVideo()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return Robolectric.buildActivity(SfetyrDetailedtivity.class,
                new Intent().putExtra(SfetyrDetailedtivity.Sfetyr, item)).setup().get();
    }

    private GsonStudy.DataBean studyItem1() throws Exception {
        // The list reply is wrapped as {"data": ...} so that Gson can map it onto GsonStudy's data
        // list. This assumes the reply is a JSON array. get() throws NoSuchElementException if no
        // item has id 1.
        String reply = "{\"data\":" + call("/study/list", token) + "}";
        return new Gson().fromJson(reply, GsonStudy.class).getData().stream().filter(b -> b.getId() == 1).findFirst().get();
    }

    private static Dialog playUntilDialog(Dialog before) {
        // The loop is capped at 25 simulated seconds, more than the 20-second clip. The check is
        // by identity: passing null waits for the first dialog, and passing the previous dialog
        // waits for a different one.
        for (int s = 0; s < 25 && latestDialog() == before; s++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(latestDialog() != before && latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).startsWith("拍照注意事项"));
        return latestDialog();
    }

    /**
     * Clicking the positive button must start FaceCheckerActivity for result with its
     * REQUEST_CODE. The result is delivered with an empty Intent. The final idle lets the screen's
     * result handling run before the caller continues.
     */
    private static void faceCheck(Activity activity, Dialog dialog, int result) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent started = nextStarted(activity, FaceCheckerActivity.class);
        assertEquals(FaceCheckerActivity.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(started, result, new Intent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Uses the same 25-second cap. The button text changing to "已完成学习" is the sign that the screen
     * considers the video finished.
     */
    private static void playToEnd(Button complete) {
        for (int s = 0; s < 25 && !complete.getText().toString().equals("已完成学习"); s++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("已完成学习", complete.getText().toString());
    }

    /** Detail page, video to its end with the mid check, end check, /study/finish, exam. */
    @Test
    public void videoPlayedWithFaceChecksFinishesTheItemAndOpensTheExam() throws Exception {
        SfetyrDetailedtivity activity = open();
        assertEquals(item.getDetail(), shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        NiceVideoPlayer player = activity.findViewById(R.id.nice_video_player);
        Dialog mid = playUntilDialog(null);
        long at = player.getCurrentPosition();
        // The mid check pauses playback somewhere between 6 and 14 seconds into the 20-second
        // clip.
        assertTrue(at >= 6000 && at <= 14000 && !player.isPlaying());
        faceCheck(activity, mid, Activity.RESULT_OK);
        assertTrue(player.isPlaying());
        Button complete = activity.findViewById(R.id.complete);
        playToEnd(complete);
        // Tapping complete after the end does not finish the item directly. It brings up a second
        // tips dialog, which the next step waits for as a replacement of mid.
        complete.performClick();
        faceCheck(activity, playUntilDialog(mid), Activity.RESULT_OK);
        // The exam screen starts only after the confirmed end check and the server round trip, so
        // the test waits for it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent exam = nextStarted(activity, ExamActivity.class);
        assertEquals(1, exam.getIntExtra("study_id", 0));
        assertEquals("study_id", exam.getStringExtra("type"));
        assertTrue(activity.isFinishing());
        // Re-reading the list from the server shows is_finished set to 1 for the item.
        assertEquals(1, studyItem1().getIs_finished());
    }

    /** The button refuses before the end; a cancelled check (3 or 4) asks again. */
    @Test
    public void buttonWaitsForTheEndAndCancelledChecksAskAgain() throws Exception {
        SfetyrDetailedtivity activity = open();
        Button complete = activity.findViewById(R.id.complete);
        // Before the video ends, a tap only shows the "请先阅读完本文或视频" toast.
        complete.performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先阅读完本文或视频", ShadowToast.getTextOfLatestToast());
        Dialog mid = playUntilDialog(null);
        faceCheck(activity, mid, Activity.RESULT_CANCELED);
        // A cancelled mid check is followed by a fresh tips dialog rather than resumed playback.
        Dialog again = playUntilDialog(mid);
        faceCheck(activity, again, Activity.RESULT_OK);
        playToEnd(complete);
        complete.performClick();
        Dialog end = playUntilDialog(again);
        faceCheck(activity, end, Activity.RESULT_CANCELED);
        playUntilDialog(end);
        // The end check was cancelled and its repeat left unconfirmed, so no exam or any other
        // screen has been started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
