/*
 * Checks that the splash screen sets the asset fonts on its two texts, then after 1500 ms opens
 * login, forwards the "mJPushJson" extra unchanged and finishes.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Start. */
public class SplashActivityTest extends AppTestSupport {

    /**
     * The shadow typeface records the asset path it was created from, so the family name equals
     * that path.
     */
    private static String font(SplashActivity splash, int id) {
        return shadowOf(((TextView) splash.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    /** Splash texts use the asset fonts; after 1500 ms login opens with the push payload. */
    @Test
    public void showsFontsThenOpensLoginWithThePushPayload() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("mJPushJson", "{\"id\":\"101\"}")).setup().get();
        assertEquals("fonts/ds.ttf", font(splash, R.id.tv1));
        assertEquals("fonts/fzjl.ttf", font(splash, R.id.tv2));
        // At 1400 ms nothing has started. The next 100 ms reaches 1500 ms and must start login,
        // which pins the delay to that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("{\"id\":\"101\"}", nextStarted(splash, LoginActivity.class).getStringExtra("mJPushJson"));
        assertTrue(splash.isFinishing());
    }
}
