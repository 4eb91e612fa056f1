/*
 * Logs a new user in, then checks that FeedBackActivity refuses to send until the title and
 * content are both filled, and that once they are, it shows a thank-you toast and finishes.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback needs both fields, then posts /support/feedback. */
public class FeedBackActivityTest extends AppTestSupport {

    @Test
    public void bothFieldsAreRequiredThenTheFeedbackIsSent() throws Exception {
        loggedInAsNewUser();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.etInputTitle);
        EditText content = (EditText) activity.findViewById(R.id.etInputContent);

        // A title of blanks counts as empty, the same as no text.
        title.setText("  ");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入反馈主题", ShadowToast.getTextOfLatestToast());
        title.setText("人脸验证");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("请输入详细内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Once both fields pass, the click sends the feedback. The test waits for the activity to
        // finish and for the thank-you toast, which may come in either order.
        content.setText("拍照后等待太久");
        activity.findViewById(R.id.btnSend).performClick();
        until(activity::isFinishing);
        until(() -> "提交成功,谢谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }
}
