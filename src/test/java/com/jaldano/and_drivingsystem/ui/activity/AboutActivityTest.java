/*
 * Walks from the main screen's profile tab to the about screen and checks the texts it lists.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** About. */
public class AboutActivityTest extends AppTestSupport {

    /** The profile tab's "关于我们" opens a list of the app's name and version name. */
    @Test
    public void profileTabOpensNameAndVersion() throws Exception {
        // MainActivity is opened as a logged-in user would see it.
        loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the profile tab, whose about entry is clicked next.
        main.findViewById(R.id.btnTab4).performClick();
        main.findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                nextStarted(main, AboutActivity.class)).setup().get();
        String shown = texts(about.getWindow().getDecorView());
        // The whole screen text is the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(shown, shown.contains("关于我们\n") && shown.contains("应用名称\n驾驶员安全培训\n")
                && shown.contains("版本号\n1.0\n"));
    }
}
