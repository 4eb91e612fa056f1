/*
 * Logs in as a new user, opens MainActivity's fifth tab and fetches /stat with the same token, so
 * the server's reply is the expected content. Selecting each of the three tabs in turn must show
 * the titles of the matching /stat array in the list. A tap on a row must then start WebActivity
 * with that row's link as the "url" extra, and a WebActivity built from that intent must load the
 * link into its WebView.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.showsRows;
import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.activity.MainActivity;
import com.jaldano.and_drivingsystem.ui.activity.WebActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Statistics on Tab5. */
public class Tab5FragmentTest extends AppTestSupport {

    /** The three tabs list /stat's base, study and exam links; a tap opens the link in WebActivity. */
    @Test
    public void statisticsTabsListLinksThatOpenInWebActivity() throws Exception {
        String token = loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTab5).performClick();
        // The test relies on newInstance() giving back the fragment the tab click attached,
        // because a fragment that was never added has no view and the next line would throw.
        View root = Tab5Fragment.newInstance().getView();
        ListView list = root.findViewById(R.id.lvNoticeList);
        JSONObject stat = new JSONObject(call("/stat", token));
        // The array order must follow the tab index, so that tab 0 is checked against "base", tab
        // 1 against "study" and tab 2 against "exam".
        String[] lists = {"base", "study", "exam"};
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) root.findViewById(R.id.tab_title)).getTabAt(tab).select();
            JSONArray items = stat.getJSONArray(lists[tab]);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                // Each title is followed by "\n|", the row format showsRows compares against; for
                // example, titles A and B give "A\n|B\n|".
                rows.append(items.getJSONObject(i).getString("title")).append("\n|");
            }
            showsRows(list, rows.toString());
        }
        // The loop ends with tab 2 selected, so row 1 is the second "exam" entry, which is why the
        // link is read from exam[1].
        tap(list, 1);
        String link = stat.getJSONArray("exam").getJSONObject(1).getString("link");
        Intent opened = nextStarted(main, WebActivity.class);
        assertEquals(link, opened.getStringExtra("url"));
        // Building WebActivity from the captured intent checks that the extra is actually loaded
        // and not only passed along.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
