/*
 * Checks that the violation tab loads its page with the WebView hidden and the spinner shown, then
 * swaps them 500 ms after the page reports it has finished.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.activity.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Violation query on Tab3. */
public class Tab3FragmentTest extends AppTestSupport {

    /** The tab loads the traffic-police page behind a spinner, shown 500 ms after it finishes. */
    @Test
    public void violationPageShowsAfterItFinishesLoading() throws Exception {
        loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTab3).performClick();
        View root = Tab3Fragment.newInstance().getView();
        ((TabLayout) root.findViewById(R.id.tab_title)).getTabAt(1).select();
        WebView web = root.findViewById(R.id.webView);
        View spinner = root.findViewById(R.id.pbLoading);
        String page = "http://wap1.henanga.gov.cn/query/violationpage?type=0";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Robolectric never finishes loading a page by itself, so onPageFinished is called on the
        // screen's WebViewClient by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // The swap is posted with a 500 ms delay, so less idle time would still show the spinner.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
