/*
 * Covers study plans from the Tab1 plan list into PlanActivity. Each PlanActivity is built through
 * open, which keeps its controller so that @After can tear down any timer still running. A plan is
 * opened either from the list or from a plan set in the static item field. The tests move the
 * elapsed time by writing sec_cur in milliseconds, and answer the mid check (12) and the end check
 * (13) by feeding results for the intents that confirmFaceCheck returns.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.rows;
import static com.jaldano.and_drivingsystem.ui.fragment.NoticeTabsTest.tap;
import static com.jaldano.and_drivingsystem.ui.fragment.Tab1FragmentTest.confirmFaceCheck;
import static com.jaldano.and_drivingsystem.ui.fragment.Tab1FragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import com.google.gson.Gson;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonPlanList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Study plans, from Tab1's plan list through PlanActivity. */
public class PlanActivityTest extends AppTestSupport {
    /**
     * 360,000 ms, the unit that sec_cur counts in.
     */
    private static final int SIX_MINUTES = 6 * 60 * 1000;
    /**
     * Every PlanActivity controller built in a test, so each one can be paused, stopped and
     * destroyed afterwards.
     */
    private final List<ActivityController<PlanActivity>> plans = new ArrayList<>();

    @After
    public void stopTimers() {
        for (ActivityController<PlanActivity> plan : plans) {
            plan.pause().stop().destroy();
        }
    }

    private PlanActivity open(Intent intent) {
        plans.add(Robolectric.buildActivity(PlanActivity.class, intent).setup());
        return plans.get(plans.size() - 1).get();
    }

    /**
     * Sets the static plan item directly, so an empty intent is enough to open plan 3: 30 minutes
     * stated and 0 studied.
     */
    private PlanActivity openPlan3() {
        ReflectionHelpers.setStaticField(PlanActivity.class, "item", new Gson().fromJson(
                "{'id':3,'title':'季度法规学习计划','stated_mins':'30','valid_mins':'0'}", GsonPlanList.DataBean.class));
        return open(new Intent());
    }

    private static String dialogText() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /** Sets the timer to six minutes and passes the mid-study face check (12) it then asks for. */
    private static void studySixMinutes(PlanActivity plan, int firstCheckResult) {
        // Reaching six minutes makes the activity ask for the mid check.
        plan.sec_cur = SIX_MINUTES;
        until(() -> latestDialog() != null && latestDialog().isShowing());
        // Set again after the wait, so that later checks see exactly six minutes whatever the
        // timer did meanwhile.
        plan.sec_cur = SIX_MINUTES;
        // The result code decides the branch; a cancelled check leads to the same check being
        // asked for again.
        shadowOf(plan).receiveResult(confirmFaceCheck(plan), firstCheckResult, new Intent());
    }

    private static String planRows(ListView list) {
        // Strips each date range (four-digit year, two-digit month and day, twice, hyphen-joined,
        // then a newline) so that rows can be compared with fixed text.
        return rows(list).replaceAll("\\d{4}-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d\n", "");
    }

    /** A tapped unfinished plan is studied, submitted after the end check, and the list reloads. */
    @Test
    public void studiedMinutesAreRecordedAndTheListReloads() throws Exception {
        String token = loggedInAsNewUser();
        // Records 45 minutes on plan 1, so that plan lists under the finished heading with 45 of
        // 45 minutes.
        call("/plan/record", token, "plan_id", "1", "mins", "45");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = tab(2).findViewById(R.id.lvNoticeList);
        // %d is the quarterly plan's studied minutes: 0 before the study, 6 after the submission.
        String rows = "学习中\n● 上月补学计划\n共30分钟,已学习0分钟\n去学习 >\n|● 季度法规学习计划\n共30分钟,已学习%d分钟\n去学习 >\n"
                + "|已完成\n● 本月安全学习计划\n共45分钟,已学习45分钟\n|";
        until(() -> String.format(rows, 0).equals(planRows(list)));
        // Row 2 is the finished plan; tapping it opens no dialog.
        tap(list, 2);
        shadowOf(getMainLooper()).idle();
        assertNull(latestDialog());
        // Row 1 is the unfinished quarterly plan; once its face check is confirmed and passes,
        // MainActivity starts PlanActivity for a result.
        tap(list, 1);
        shadowOf(main).receiveResult(confirmFaceCheck(main), Activity.RESULT_OK, new Intent());
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(112, started.requestCode);
        PlanActivity plan = open(started.intent);
        studySixMinutes(plan, Activity.RESULT_OK);
        plan.findViewById(R.id.complete).performClick();
        assertTrue(dialogText().contains("您的学习时长为6分钟"));
        // The negative button of the submit dialog asks for the end face check rather than
        // closing.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // A passed end check submits the six minutes, and the activity finishes with RESULT_OK.
        shadowOf(plan).receiveResult(confirmFaceCheck(plan), Activity.RESULT_OK, new Intent());
        until(plan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        // The server now holds 6 valid minutes on the third plan it lists.
        assertEquals("6", new JSONArray(call("/plan/list", token)).getJSONObject(2).getString("valid_mins"));
        // Passing the result back to MainActivity makes the tab reload its list, so the row shows
        // 6.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        until(() -> String.format(rows, 6).equals(planRows(list)));
    }

    /** Back before sec_min + 1 min warns and 退出 discards; from then on back offers the submit dialog. */
    @Test
    public void backNeedsSixMinutesToOfferSubmitting() {
        PlanActivity early = openPlan3();
        // Five minutes is short of the six the submit dialog needs.
        early.sec_cur = 5 * 60 * 1000;
        early.onBackPressed();
        assertTrue(dialogText().contains("您的学习时长太短,如果仍然要退出,则此次学习时长将作废"));
        // The negative button, 退出, drops the time and finishes.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(early.isFinishing());
        PlanActivity enough = openPlan3();
        enough.sec_cur = SIX_MINUTES;
        enough.onBackPressed();
        assertTrue(dialogText().contains("您的学习时长为6分钟"));
    }

    /** A cancelled mid (12) or end (13) face check asks for the same check again. */
    @Test
    public void cancelledFaceChecksAskAgain() {
        PlanActivity plan = openPlan3();
        // The mid check is cancelled here.
        studySixMinutes(plan, Activity.RESULT_CANCELED);
        Intent again = confirmFaceCheck(plan);
        // The repeated check carries type 12, read back from FaceCheckerActivity's static field.
        assertEquals(12, (int) ReflectionHelpers.getStaticField(FaceCheckerActivity.class, "mAuthFaceType"));
        shadowOf(plan).receiveResult(again, Activity.RESULT_OK, new Intent());
        plan.findViewById(R.id.complete).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(plan).receiveResult(confirmFaceCheck(plan), Activity.RESULT_CANCELED, new Intent());
        // After the end check is cancelled, the same check is asked for again, this time as type
        // 13.
        confirmFaceCheck(plan);
        assertEquals(13, (int) ReflectionHelpers.getStaticField(FaceCheckerActivity.class, "mAuthFaceType"));
    }

    /** A submission the network fails is told, and the screen stays open. */
    @Test
    public void aFailedSubmissionIsTold() {
        PlanActivity plan = openPlan3();
        studySixMinutes(plan, Activity.RESULT_OK);
        plan.findViewById(R.id.complete).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Every request made through this client fails with an IOException, as if the device were
        // offline.
        OkHttpClient app = intercept(chain -> {
            throw new IOException("offline");
        });
        shadowOf(plan).receiveResult(confirmFaceCheck(plan), Activity.RESULT_OK, new Intent());
        settled(app);
        assertEquals("网络连接失败,请检查网络设置!", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the study time can be submitted again.
        assertFalse(plan.isFinishing());
    }
}
