/*
 * Tests Tab1's training tab. Current-month items tagged "当月" are listed before make-up items
 * tagged "补学". Tapping a row goes through the face-check tips and a FaceCheckerActivity result
 * before the detail screen opens with the tapped item. confirmFaceCheck and tab are shared with
 * other tests.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import static android.os.Looper.getMainLooper;
import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.showsRows;
import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonStudy;
import com.jaldano.and_drivingsystem.ui.activity.FaceCheckerActivity;
import com.jaldano.and_drivingsystem.ui.activity.MainActivity;
import com.jaldano.and_drivingsystem.ui.activity.SfetyrDetailedtivity;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The daily safety training list on Tab1. */
public class Tab1FragmentTest extends AppTestSupport {

    /** On Wi-Fi (Robolectric's mobile network counts as weak), confirms the face-check tips; returns the check started for 33. */
    public static Intent confirmFaceCheck(Activity host) {
        // Wi-Fi is switched on before the positive click, because the mobile network counts as
        // weak.
        onWifi();
        Dialog tips = latestDialog();
        assertTrue(tips.isShowing() && texts(tips.getWindow().getDecorView()).contains("拍照注意事项"));
        ((AlertDialog) tips).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The face check must be started for a result with request code 33. The returned intent
        // lets the caller feed back a result.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FaceCheckerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(33, started.requestCode);
        return started.intent;
    }

    /**
     * Selects a tab on the fragment MainActivity already shows and returns that fragment's root
     * view.
     */
    public static View tab(int position) {
        View root = Tab1Fragment.newInstance().getView();
        ((TabLayout) root.findViewById(R.id.tab_title)).getTabAt(position).select();
        return root;
    }

    /**
     * Builds the expected text for each row: the tag, the title, then create_time cut at the last
     * space, in the same format as NoticeTabsTest.noticeRows.
     */
    private static String studyRows(JSONArray items, String tag) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            String time = items.getJSONObject(i).getString("create_time");
            out.append(tag).append('\n').append(items.getJSONObject(i).getString("title")).append('\n')
                    .append(time, 0, time.lastIndexOf(' ')).append("\n|");
        }
        return out.toString();
    }

    /** This month's items (当月) then make-up items (补学); a tap opens the item after a face check. */
    @Test
    public void trainingListOpensTheTappedItemAfterAFaceCheck() throws Exception {
        String token = loggedInAsNewUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = tab(1).findViewById(R.id.lvNoticeList);
        JSONArray now = new JSONArray(call("/study/list", token));
        JSONArray past = new JSONArray(call("/study/past", token));
        showsRows(list, studyRows(now, "当月") + studyRows(past, "补学"));
        // Rows are the current items followed by the past ones. Position now.length() is therefore
        // the first past item: with 3 current items, index 3 is past[0].
        tap(list, now.length());
        shadowOf(main).receiveResult(confirmFaceCheck(main), Activity.RESULT_OK, new Intent());
        // The opened item arrives as the serializable "sfetyr" extra.
        GsonStudy.DataBean opened = (GsonStudy.DataBean) nextStarted(main, SfetyrDetailedtivity.class)
                .getSerializableExtra("sfetyr");
        assertEquals(past.getJSONObject(0).getInt("id"), opened.getId());
    }
}
