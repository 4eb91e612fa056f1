/*
 * Clicks the five bottom-bar buttons in turn and checks that only the matching tab fragment is
 * visible and only its button is selected.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.fragment.Tab1Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab2Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab3Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab4Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab5Fragment;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Main screen. */
public class MainActivityTest extends AppTestSupport {

    /** The bottom bar shows one tab at a time and marks its button selected, also when going back. */
    @Test
    public void bottomBarSwitchesBetweenTheFiveTabs() throws Exception {
        loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4, R.id.btnTab5};
        // The assertions hold only if each newInstance returns the same fragment that MainActivity
        // shows, not a new one.
        Fragment[] tabs = {Tab1Fragment.newInstance(), Tab2Fragment.newInstance(), Tab3Fragment.newInstance(),
                Tab4Fragment.newInstance(), Tab5Fragment.newInstance()};
        // Returning to the first tab last shows that switching back also hides tab five and clears
        // its button.
        for (int chosen : new int[]{0, 1, 2, 3, 4, 0}) {
            main.findViewById(buttons[chosen]).performClick();
            for (int i = 0; i < 5; i++) {
                // The message names the tab, counted from 1, that broke the rule.
                assertEquals("tab " + (i + 1), i == chosen, tabs[i].isVisible());
                assertEquals("button " + (i + 1), i == chosen, main.findViewById(buttons[i]).isSelected());
            }
        }
    }
}
