/*
 * Tests the full-screen video screen. open() registers a 20-second clip at a local URL with a
 * chosen preparation delay, resets VideoUtil.LAST_SEEK, starts the screen at position 5000 and
 * fires the surface-created callbacks by hand. icon() and nextTime() step the main looper to read
 * the play icon and the time label. One test covers play, pause, rewind, expand and back. The
 * other covers the 60-second loading timeout and its cancellation when the screen closes.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.utils.VideoUtil;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Full-screen video. */
public class VideoActivityTest extends AppTestSupport {

    /**
     * A preparationDelay of -1 gives a clip that never finishes preparing, which the timeout test
     * relies on.
     */
    private VideoActivity open(int preparationDelay) {
        Uri uri = Uri.parse(host() + "/media/study/1.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), new ShadowMediaPlayer.MediaInfo(20000, preparationDelay));
        // LAST_SEEK is static and survives between tests. Resetting it means the back-press
        // assertion sees only this run's value.
        VideoUtil.LAST_SEEK = -1;
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("position", 5000).putExtra("videoUri", uri)).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(activity);
        // The fake surface holder does not create a surface by itself. Invoking every registered
        // callback lets whatever the screen does on surface creation run.
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        return activity;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(VideoActivity activity) {
        return shadowOf((SurfaceView) activity.findViewById(R.id.videoview)).getFakeSurfaceHolder();
    }

    /**
     * Idles first so that pending icon changes apply. It then returns the resource id the drawable
     * was created from, for comparison with R.mipmap ids.
     */
    private static int icon(VideoActivity activity) {
        shadowOf(getMainLooper()).idle();
        return shadowOf(((ImageView) activity.findViewById(R.id.videoplay)).getDrawable()).getCreatedFromResId();
    }

    private static void tick(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Steps 1 ms at a time, for at most about a second, until the label changes, and returns the
     * new text. If the label never changes it returns the old text.
     */
    private static String nextTime(VideoActivity activity) {
        TextView time = activity.findViewById(R.id.videotime);
        String before = time.getText().toString();
        for (int ms = 0; ms <= 1000 && time.getText().toString().equals(before); ms++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        return time.getText().toString();
    }

    /** Plays from the position with its controls; back stores the position. */
    @Test
    public void playsFromThePositionWithItsControlsAndBackKeepsThePosition() {
        VideoActivity activity = open(0);
        VideoUtil player = ReflectionHelpers.getField(activity, "videoUtil");
        until(() -> icon(activity) == R.mipmap.ic_video_pause);
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition());
        // A position of 5000 over a 20000 ms duration shows "00:05/00:20". The next change shows
        // "00:06/00:20".
        assertEquals("00:05/00:20", nextTime(activity));
        assertEquals("00:06/00:20", nextTime(activity));
        activity.findViewById(R.id.videoplay).performClick();
        assertTrue(!player.isPlaying());
        assertEquals(R.mipmap.ic_video_play, icon(activity));
        activity.findViewById(R.id.videoplay).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.ic_video_pause, icon(activity));
        activity.findViewById(R.id.videorewind).performClick();
        assertEquals("00:02/00:20", nextTime(activity));
        // Expanding starts another VideoActivity with the current position and the same video URI.
        activity.findViewById(R.id.videoexpands).performClick();
        Intent full = nextStarted(activity, VideoActivity.class);
        assertEquals(player.getCurrentPosition(), full.getIntExtra("position", -1));
        assertEquals(activity.getIntent().getParcelableExtra("videoUri"), full.getParcelableExtra("videoUri"));
        int position = player.getCurrentPosition();
        activity.onBackPressed();
        // Back stores the current position in the static LAST_SEEK.
        assertEquals(position, VideoUtil.LAST_SEEK);
        assertTrue(position >= 2000 && activity.isFinishing());
    }

    /** A video that never plays gives the timeout dialog after 60 s, unless its screen has closed. */
    @Test
    public void loadingTimesOutAfterAMinuteUnlessTheScreenCloses() {
        open(-1);
        // After 59 s no dialog is shown, and the timeout fires at the 60th second.
        tick(59);
        assertNull(latestDialog());
        tick(1);
        Dialog timeout = latestDialog();
        assertTrue(texts(timeout.getWindow().getDecorView()).startsWith("温馨提示\n网络连接失败"));
        VideoActivity closed = open(-1);
        closed.finish();
        // The second screen is finished and its surface destroyed before its minute passes. After
        // another 60 s the latest dialog is still the first one, so no new timeout appeared.
        holder(closed).getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder(closed)));
        tick(60);
        assertSame(timeout, latestDialog());
    }
}
