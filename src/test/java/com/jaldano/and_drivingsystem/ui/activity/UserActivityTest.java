/*
 * Checks that the user-info screen lists the seeded user's /user/view fields as six name/value
 * rows, with the type shown by name. A second test checks that a reply arriving after the screen
 * is destroyed, and a recreate, do not crash.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertArrayEquals;

import android.widget.ListView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.AboutAdapter;
import java.util.concurrent.CountDownLatch;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** User info lists /user/view as name/value rows. */
public class UserActivityTest extends AppTestSupport {

    @Test
    public void listsTheUsersFieldsWithTheTypeMaskByName() throws Exception {
        loggedInAsSeedUser();
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.aboutlist);
        // The adapter fills after the reply arrives, so the test waits for all six rows before
        // reading them.
        until(() -> list.getAdapter().getCount() == 6);
        AboutAdapter rows = (AboutAdapter) list.getAdapter();
        assertArrayEquals(new String[]{"姓名", "张三"}, rows.getItem(0));
        assertArrayEquals(new String[]{"车牌号", "豫H12345"}, rows.getItem(2));
        assertArrayEquals(new String[]{"用户类型", "驾驶员"}, rows.getItem(5));
    }

    /** Leaving before the reply comes, or a configuration change, does not crash. */
    @Test
    public void leavingEarlyOrRecreatingDoesNotCrash() throws Exception {
        loggedInAsSeedUser();
        CountDownLatch release = new CountDownLatch(1);
        // The /user/view reply is held on the latch. It is released only after the screen is
        // destroyed, so it lands on a dead activity. settled(app) then waits for that client's
        // work to end.
        OkHttpClient app = hold(release, "/user/view");
        ActivityController<UserActivity> left = Robolectric.buildActivity(UserActivity.class).setup();
        left.get().finish();
        left.pause().stop().destroy();
        release.countDown();
        settled(app);
        // A separate instance checks that a configuration change during loading does not crash.
        Robolectric.buildActivity(UserActivity.class).setup().recreate();
    }
}
