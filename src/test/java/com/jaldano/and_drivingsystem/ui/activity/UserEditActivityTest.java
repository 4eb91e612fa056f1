/*
 * Tests the user-edit form. prefilled() opens the screen and waits until the server's values
 * appear. save() taps save and returns the toast text. One test saves edited values and reads them
 * back from /user/view. The other walks each validation message in order and confirms that nothing
 * reached the server.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;
import com.jaldano.and_drivingsystem.AppTestSupport;
import com.jaldano.and_drivingsystem.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Edit user. */
public class UserEditActivityTest extends AppTestSupport {

    private static void type(UserEditActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(UserEditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The toast is reset first so that the wait sees this click's toast, not one left from an
     * earlier save.
     */
    private static String save(UserEditActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.btn_save).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static UserEditActivity prefilled() {
        UserEditActivity a = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        // The name "测试" marks that the /user/view reply has filled the form.
        until(() -> text(a, R.id.etName).equals("测试"));
        return a;
    }

    /** The prefilled form saves a new name, licence and type mask through /user/update. */
    @Test
    public void prefilledFormSavesChanges() throws Exception {
        String token = loggedInAsNewUser();
        UserEditActivity a = prefilled();
        assertEquals("410800199001011234", text(a, R.id.etCard));
        assertTrue(((CheckBox) a.findViewById(R.id.cb1)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cb3)).isChecked());
        type(a, R.id.etName, "李四");
        // cb1 was already checked, so after this click both cb1 and cb3 are checked. The server
        // then stores type 5.
        a.findViewById(R.id.cb3).performClick();
        // This value is 19 digits, an allowed qualification length.
        type(a, R.id.etqualification_license, "4108001990010112345");
        a.findViewById(R.id.btn_save).performClick();
        until(a::isFinishing);
        JSONObject user = new JSONObject(call("/user/view", token));
        assertEquals("李四", user.getString("name"));
        assertEquals("4108001990010112345", user.getString("qualification_license"));
        assertEquals(5, user.getInt("type"));
    }

    /** Name required; licence 18 and qualification 18/19/21 when checked or filled; a type required. */
    @Test
    public void formRulesRefuseWithoutSaving() throws Exception {
        String token = loggedInAsNewUser();
        UserEditActivity a = prefilled();
        type(a, R.id.etName, "");
        // The rules are checked in order, and each step fixes the previous failure before
        // provoking the next one. An empty name is refused first.
        assertEquals("请输入姓名", save(a));
        type(a, R.id.etName, "李四");
        type(a, R.id.etCard, "");
        // cb1 is still checked, so an empty licence is refused.
        assertEquals("请输入驾驶证", save(a));
        a.findViewById(R.id.cb1).performClick();
        type(a, R.id.etCard, "41080019900101123");
        // With cb1 unchecked, the filled 17-digit licence is still length-checked.
        assertEquals("驾驶证号应为18位", save(a));
        type(a, R.id.etCard, "");
        a.findViewById(R.id.cb3).performClick();
        // Checking cb3 makes the empty qualification field required.
        assertEquals("请输入资格证号", save(a));
        a.findViewById(R.id.cb3).performClick();
        type(a, R.id.etqualification_license, "41080019900101123456");
        // With cb3 unchecked again, this 20-digit value is checked because it is filled. 20 is
        // none of 18, 19 or 21.
        assertEquals("资格证号应为18/19/21位", save(a));
        type(a, R.id.etqualification_license, "");
        // With every field empty and every box unchecked, the only remaining rule is the user
        // type.
        assertEquals("请选择用户类型", save(a));
        assertFalse(a.isFinishing());
        // None of the refused saves changed the server's stored name.
        assertEquals("测试", new JSONObject(call("/user/view", token)).getString("name"));
    }
}
