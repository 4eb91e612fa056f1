/*
 * Drives ExamActivity for study item 1 against the backend. `open` logs in a new user, can mark
 * the study finished at the backend, and queues two face ids before building the exam screen.
 * `answer` waits for the footer button, lays the list out so every question row exists, clicks one
 * option per row and submits. The tests then compare the screen with the backend's exam and with
 * its is_finished flag.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.view.OptionsLayout;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The exam of study item 1 (exam 201). */
public class ExamActivityTest extends AppTestSupport {
    /**
     * Token of the user created by the latest `open`, used for direct backend calls.
     */
    private String token;

    private ExamActivity open(boolean studied) throws Exception {
        token = loggedInAsNewUser();
        // Skipped in the unfinished-study test, where the exam is expected to answer with code
        // 10201.
        if (studied) call("/study/finish", token, "study_id", "1");
        // Two ids, sent padded as "7,8,8", which the first test reads back from a toast.
        App.INSTANCE.addFaceVerifyId(7);
        App.INSTANCE.addFaceVerifyId(8);
        return Robolectric.buildActivity(ExamActivity.class,
                new Intent().putExtra("study_id", 1).putExtra("type", "study_id")).setup().get();
    }

    private static List<View> rows(ListView list) {
        // Lays the list out 720 wide and 20000 tall, so that it creates a child view for every row
        // and not only for those fitting a screen. Each spec is the size OR-ed with EXACTLY.
        list.measure(720 | View.MeasureSpec.EXACTLY, 20000 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 720, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only question rows contain an options layout, so the header and the footer button
            // are left out.
            if (list.getChildAt(i).findViewById(R.id.mOptionsLayout) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static Button answer(ExamActivity activity, int... values) {
        ListView list = activity.findViewById(R.id.lvExamList);
        // The footer appears once the exam has loaded, so it marks that the rows are ready.
        until(() -> list.getFooterViewsCount() > 0);
        List<View> rows = rows(list);
        assertEquals(values.length, rows.size());
        for (int i = 0; i < values.length; i++) {
            ((OptionsLayout) rows.get(i).findViewById(R.id.mOptionsLayout)).getChildAt(values[i] - 1).performClick();
        }
        // The submit button is the footer, so it is the list's last child.
        Button button = (Button) list.getChildAt(list.getChildCount() - 1);
        assertEquals("完成答题", button.getText().toString());
        button.performClick();
        return button;
    }

    /** Header, questions, answers clicked in the rows; a pass is shown and recorded. */
    @Test
    public void rightAnswersPassAndTheBackendRecordsIt() throws Exception {
        ExamActivity activity = open(true);
        assertEquals("7,8,8", ShadowToast.getTextOfLatestToast());
        JSONObject exam = new JSONObject(call("/exam?study_id=1", token));
        // Each of the five questions answered correctly.
        Button button = answer(activity, 3, 1, 2, 1, 2);
        assertEquals(exam.getString("title"), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(exam.getString("create_time"), ((TextView) activity.findViewById(R.id.createtime)).getText().toString());
        List<View> rows = rows(activity.findViewById(R.id.lvExamList));
        // A row reads: the section heading, the question ending in its score (20分), then each
        // option indented with a tab.
        assertTrue(texts(rows.get(0)).matches("一、选择题\n.+米？\\(20分\\)\n\t50米\n\t80米\n\t100米\n"));
        assertTrue(texts(rows.get(3)).matches("四、判断题\n.+。\\(20分\\)\n\t对\n\t错\n"));
        // The graded reply arrives on OkHttp's threads; the button is disabled once it has been
        // handled.
        until(() -> !button.isEnabled());
        assertEquals("已完成答题 100分", button.getText().toString());
        assertEquals(1, new JSONObject(call("/exam?study_id=1", token)).getInt("is_finished"));
    }

    /** A fail marks the wrong questions red with ✘ and keeps the exam unfinished. */
    @Test
    public void wrongAnswersFailAndAreMarked() throws Exception {
        ExamActivity activity = open(true);
        // Only the first and last answers are right: 2 of 5 × 20 = 40 points.
        Button button = answer(activity, 3, 2, 1, 2, 2);
        until(() -> !button.isEnabled());
        assertEquals("40分 未完成考核 重新学习", button.getText().toString());
        // The selected state gives the failed button its distinct look.
        assertTrue(button.isSelected());
        List<View> rows = rows(activity.findViewById(R.id.lvExamList));
        for (int i = 0; i < 5; i++) {
            TextView question = rows.get(i).findViewById(R.id.tvQuestion);
            // The second, third and fourth questions (indexes 1 to 3) were answered wrongly.
            boolean wrong = i >= 1 && i <= 3;
            assertEquals(wrong, question.getText().toString().endsWith("✘"));
            assertEquals(wrong, question.getCurrentTextColor() == Color.RED);
        }
        assertEquals(0, new JSONObject(call("/exam?study_id=1", token)).getInt("is_finished"));
    }

    /** Code 10201 (study not finished) offers "前往学习", which closes the exam. */
    @Test
    public void unfinishedStudyOffersToGoStudy() throws Exception {
        ExamActivity activity = open(false);
        until(() -> latestDialog() != null);
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Title, message and a single visible button; `texts` skips any hidden buttons.
        assertEquals("提醒\n请先完成学习\n前往学习\n", texts(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click closes the exam screen.
        until(activity::isFinishing);
    }
}
