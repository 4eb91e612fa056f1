/*
 * Tests the notice lists inside Tab1, Tab2 and Tab3, and offers row helpers to the other fragment
 * tests. rows() renders every adapter row to text. noticeRows() builds the same text from the
 * server's list for a notice type. walk() selects tabs and compares the two. The tests also cover
 * pull-to-refresh, a late reply for a tab the user has left, and logout when the token is unknown.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.base.PlanListAdapter;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.ui.activity.LoginActivity;
import com.jaldano.and_drivingsystem.ui.activity.MainActivity;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import java.util.concurrent.CountDownLatch;
import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Notice lists on Tab1, Tab2 and Tab3. */
public class NoticeTabsTest extends AppTestSupport {

    /** The texts of each row the list's adapter draws, rows ended by "|". */
    public static String rows(ListView list) {
        // getView is called with a null convertView, so each row is freshly bound and does not
        // reuse another row's view.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return out.toString();
    }

    public static void showsRows(ListView list, String expected) {
        try {
            // The finally block asserts again. If the wait times out, the failure then shows the
            // expected and actual rows rather than only a timeout.
            until(() -> expected.equals(rows(list)));
        } finally {
            assertEquals(expected, rows(list));
        }
    }

    public static void tap(ListView list, int position) {
        // Passes the position as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String noticeRows(String token, int type) throws Exception {
        // Each notice gives its title, a newline, then create_time cut at the last space, so "A B"
        // keeps "A". A time with no space makes lastIndexOf return -1, and append then throws
        // IndexOutOfBoundsException.
        JSONArray notices = new JSONArray(call("/notice/list?type=" + type, token));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < notices.length(); i++) {
            String time = notices.getJSONObject(i).getString("create_time");
            out.append(notices.getJSONObject(i).getString("title")).append('\n')
                    .append(time, 0, time.lastIndexOf(' ')).append("\n|");
        }
        return out.toString();
    }

    /**
     * Arguments come in pairs of tab index then notice type. An odd count reads past the array
     * end.
     */
    private static void walk(Fragment fragment, String token, int... tabThenType) throws Exception {
        TabLayout tabs = fragment.getView().findViewById(R.id.tab_title);
        for (int i = 0; i < tabThenType.length; i += 2) {
            tabs.getTabAt(tabThenType[i]).select();
            showsRows(fragment.getView().findViewById(R.id.lvNoticeList), noticeRows(token, tabThenType[i + 1]));
        }
    }

    /** Every notice tab lists the titles and dates of its notice type. */
    @Test
    public void eachNoticeTabListsItsType() throws Exception {
        String token = loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab1's tabs 0 and 3 show types 1 and 8. Tab2's tabs 0 to 3 show types 2, 3, 7 and 6.
        // Tab3's tabs 0 and 2 show types 4 and 5.
        walk(Tab1Fragment.newInstance(), token, 0, 1, 3, 8);
        main.findViewById(R.id.btnTab2).performClick();
        walk(Tab2Fragment.newInstance(), token, 0, 2, 1, 3, 2, 7, 3, 6);
        main.findViewById(R.id.btnTab3).performClick();
        walk(Tab3Fragment.newInstance(), token, 0, 4, 2, 5);
    }

    /** Pulling the list reloads the selected tab and stops the spinner. */
    @Test
    public void pullToRefreshReloadsTheSelectedTab() throws Exception {
        String token = loggedInAsNewUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        View root = Tab1Fragment.newInstance().getView();
        ListView list = root.findViewById(R.id.lvNoticeList);
        walk(Tab1Fragment.newInstance(), token, 3, 8);
        // The first row's notice is marked read on the server, so a real reload changes how that
        // row looks.
        call("/notice/read", token, "notice_id", ((GsonNotice.Notice) list.getAdapter().getItem(0)).getId());
        SwipeRefreshLayout swipe = root.findViewById(R.id.mRefreshView);
        // Calls SwipeRefreshLayout's private setRefreshing(refreshing, notify) with notify set,
        // the same path as a user pull.
        ReflectionHelpers.callInstanceMethod(swipe, "setRefreshing",
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, true));
        // Ends the circle animation directly. With notify set, this is where SwipeRefreshLayout
        // calls its refresh listener.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        // The test takes this grey title colour on the first row as the sign that the reloaded
        // list shows the notice as read.
        until(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle))
                .getCurrentTextColor() == 0xFFB4B4B4);
        assertEquals(noticeRows(token, 8), rows(list));
        assertFalse(swipe.isRefreshing());
    }

    /** A reply that comes after the user moved to another tab leaves that tab's list alone. */
    @Test
    public void aLateReplyForATabLeftIsDropped() throws Exception {
        String token = loggedInAsNewUser();
        CountDownLatch release = new CountDownLatch(1);
        // Holds the /study/list reply whose query contains "type=3&" until the latch is released.
        OkHttpClient app = hold(release, "/study/list", "type=3&");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView training = Tab1FragmentTest.tab(1).findViewById(R.id.lvNoticeList);
        // Moving to tab 2 before the held reply arrives makes it a reply for a tab that has been
        // left.
        Tab1FragmentTest.tab(2);
        until(() -> training.getAdapter() instanceof PlanListAdapter);
        main.findViewById(R.id.btnTab2).performClick();
        TabLayout tabs = Tab2Fragment.newInstance().getView().findViewById(R.id.tab_title);
        tabs.getTabAt(1).select();
        walk(Tab2Fragment.newInstance(), token, 2, 7);
        // The held reply is released only after Tab2 shows its type 7 list. Neither the training
        // list nor Tab2's list may change afterwards.
        release.countDown();
        settled(app);
        assertTrue(training.getAdapter() instanceof PlanListAdapter);
        assertEquals(noticeRows(token, 7), rows(Tab2Fragment.newInstance().getView().findViewById(R.id.lvNoticeList)));
    }

    /** A 401 on Tab1 clears the token, opens login and closes the main screen. */
    @Test
    public void unknownTokenLogsOut() {
        // The server answers this token with 401, which must clear it to "" and send the user to
        // login.
        SharedPreferencesUtils.setaccess_token("unknown-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        nextStarted(main, LoginActivity.class);
        assertEquals("", SharedPreferencesUtils.getaccess_token());
        assertTrue(main.isFinishing());
    }
}
