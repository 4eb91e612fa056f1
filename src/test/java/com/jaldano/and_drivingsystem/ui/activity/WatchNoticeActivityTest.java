/*
 * Checks the notice page. A notice tapped in Tab1's first list opens with its link loaded, and
 * tapping "确认学习" marks it read on the server. A notice of type 1, set directly into the screen's
 * static field, shows no read button.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import com.google.gson.Gson;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.ui.fragment.Tab1Fragment;
import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Read a notice. */
public class WatchNoticeActivityTest extends AppTestSupport {

    /** A tapped type-0 notice shows its page; 确认学习 marks it read for the user. */
    @Test
    public void confirmingATappedNoticeMarksItRead() throws Exception {
        String token = loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh fragment would have no view, so the test relies on newInstance returning the
        // fragment MainActivity already shows.
        ListView list = Tab1Fragment.newInstance().getView().findViewById(R.id.lvNoticeList);
        until(() -> list.getAdapter().getCount() > 0);
        // Tab1's first tab lists type 1 notices, so its first row matches the first entry of this
        // list.
        JSONObject first = new JSONArray(call("/notice/list?type=1", token)).getJSONObject(0);
        tap(list, 0);
        // The intent that MainActivity started is replayed to build the notice screen.
        WatchNoticeActivity watch = Robolectric.buildActivity(WatchNoticeActivity.class,
                nextStarted(main, WatchNoticeActivity.class)).setup().get();
        assertEquals(first.getString("link"), shadowOf((WebView) watch.findViewById(R.id.webview)).getLastLoadedUrl());
        Button read = watch.findViewById(R.id.btnIsRead);
        assertEquals(View.VISIBLE, read.getVisibility());
        assertEquals("确认学习", read.getText().toString());
        read.performClick();
        until(() -> "已学习".equals(read.getText().toString()));
        // After the button changes to "已学习", the server reports the notice as read for this user.
        assertTrue(new JSONArray(call("/notice/list?type=1", token)).getJSONObject(0).getBoolean("is_read"));
    }

    /** Notices whose type is not 0 show no read button. */
    @Test
    public void readButtonIsHiddenForOtherTypes() {
        // The screen is built without extras, so the notice it shows comes from this static field.
        // Its link is built on host().
        ReflectionHelpers.setStaticField(WatchNoticeActivity.class, "notice", new Gson().fromJson(
                "{id:'103',title:'安全例会签到说明',link:'" + host() + "/page/notice/103',type:1}", GsonNotice.Notice.class));
        WatchNoticeActivity watch = Robolectric.buildActivity(WatchNoticeActivity.class).setup().get();
        assertEquals(View.GONE, watch.findViewById(R.id.btnIsRead).getVisibility());
    }
}
