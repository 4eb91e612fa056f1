/*
 * Edits the signed-in user's profile: name, driving licence number, qualification licence number
 * and a user type built from three check boxes. The form is filled from a User passed in the
 * starting intent or, if none was passed, from a GET request whose parsed reply is pushed into the
 * views. On save, checkEmptyTips checks the text fields in order, at least one type box must be
 * ticked, and the values are posted to the update endpoint. A zero result code closes the screen;
 * any other code or a network failure only shows a toast.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.User;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

@Deprecated
public class UserEditActivity extends Activity implements View.OnClickListener {

    private TitleLayout tlTitle;
    private EditText etName;
    private EditText etCard;
    private EditText etqualificationLicense;
    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private Button btnSave;
    private String etNameStr;
    private String etCardStr;
    private String etQualificationLicenseStr;
    private String userType;
    private User user;


    /**
     * The User travels as a Serializable extra under the "user" key, which onCreate reads back.
     */
    public static void startActivity(Context context, User user) {
        Intent intent = new Intent(context, UserEditActivity.class);
        intent.putExtra("user", user);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_edit_user);
        // When no User was passed, getUserFromServer() fetches one. The result refills the form
        // through loadUserMessageInUI, which relies on the views that init() binds.
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            getUserFromServer();
        }
        init();
    }


    /**
     * Must run after setContentView, since every view lookup depends on that layout. It ends by
     * filling the form from whatever user is already set, which is nothing while the server fetch
     * is still pending.
     */
    private void init() {

        tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setLeftIconfinishActivity(this);
        tlTitle.setTitle("修改用户信息");

        etName = (EditText) findViewById(R.id.etName);
        etCard = (EditText) findViewById(R.id.etCard);
        etqualificationLicense = (EditText) findViewById(R.id.etqualification_license);

        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);


        loadUserMessageInUI();
    }

    /**
     * 从user获取信息，显示到ui上
     */
    private void loadUserMessageInUI() {
        if (user != null) {
            User.DataBean data = user.getData();
            if (data != null) {
                etName.setText(data.getName());
                etCard.setText(data.getDriving_license());
                etqualificationLicense.setText(data.getQualification_license());

                // The type is a bit mask: 1 for the first box, 2 for the second, 4 for the third.
                // For example, a type of 5 ticks the first and third boxes and leaves the second
                // clear.
                int type = data.getType();
                cb1.setChecked((type & 1) != 0);
                cb2.setChecked((type & 2) != 0);
                cb3.setChecked((type & 4) != 0);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                etQualificationLicenseStr = getText(etqualificationLicense);
                etNameStr = getText(etName);
                etCardStr = getText(etCard);
                // Rebuilds the same bit mask the form was filled from, so ticking the first and
                // second boxes sends "3".
                int type1 = cb1.isChecked() ? 1 : 0;
                int type2 = cb2.isChecked() ? 2 : 0;
                int type3 = cb3.isChecked() ? 4 : 0;
                userType = String.valueOf(type1 + type2 + type3);
                // A licence field is validated only when its type box is ticked or the user typed
                // something into it. Otherwise it is passed as null and skipped, so a user with
                // only the second box ticked may leave both licence fields empty.
                TextView tvDl1 = cb1.isChecked() || !etCardStr.isEmpty() ? etCard : null;
                TextView tvDl2 = cb3.isChecked() || !etQualificationLicenseStr.isEmpty() ? etqualificationLicense : null;


                // Fields are checked in the order name, driving licence, qualification licence,
                // and only the first failure is reported.
                if (checkEmptyTips(etName, tvDl1, tvDl2))
                    return;


                // The type check runs only after the fields pass, so with no box ticked a bad
                // licence number is reported first.
                if (!cb1.isChecked() && !cb2.isChecked() && !cb3.isChecked()) {
                    TipsUtils.toast("请选择用户类型");
                } else {
                    HqkOkHttpHelper.getWebDataByPost(HttpUtil.update_user, new HqkOkHttpHelper.HqkOkHttpListener() {
                        @Override
                        public void inHqkProgress(Object o) {

                        }

                        @Override
                        public void onHqkResponse(int i, Object o) {
                            int code1 = DataUtil.getCode(o.toString());
                            if (code1 == 0) {
                                UserEditActivity.this.finish();
                            } else {
                                TipsUtils.toast(DataUtil.getErrorCMsg(o.toString()));
                            }
                        }

                        @Override
                        public void onHqkError(int i, Object o) {
                            TipsUtils.toast("网络连接失败,请检查网络设置!");
                        }
                    }, HttpParmasUtil.POST.updateUser(etNameStr, etCardStr, etQualificationLicenseStr, userType));
                }
                break;
        }
    }

    public String getText(TextView textView) {
        return textView.getText().toString();
    }

    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Returns true and shows one toast at the first failing view, skipping null entries. An empty
     * field shows its hint, with a suffix added for the two licence fields. Only the licence
     * fields are length-checked, and every character counts, spaces included: the driving licence
     * needs exactly 18, the qualification licence 18, 19 or 21, so a length of 20 fails.
     */
    public boolean checkEmptyTips(TextView... textViews) {
        for (TextView tv : textViews) {
            if (tv == null)
                continue;
            String text = getText(tv);
            if (isEmpty(text)) {
                if (tv == etCard) {
                    TipsUtils.toast(tv.getHint().toString() + "驾驶证");
                } else if (tv == etqualificationLicense) {
                    TipsUtils.toast(tv.getHint().toString() + "资格证号");
                } else
                    TipsUtils.toast(tv.getHint().toString());
                return true;
            }
            int length = text.length();
            if (tv == etCard && length != 18) {
                TipsUtils.toast("驾驶证号应为18位");
                return true;
            }
            if (tv == etqualificationLicense && length != 18 && length != 19 && length != 21) {
                TipsUtils.toast("资格证号应为18/19/21位");
                return true;
            }
        }
        return false;
    }

    private void getUserFromServer() {
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.user(), new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void inHqkProgress(Object o) {

            }

            @Override
            public void onHqkResponse(int i, Object o) {
                int code = DataUtil.getCode(o.toString());
                if (code == 0) {
                    Gson gson = new Gson();
                    // The whole response body is parsed as a User, and the field is replaced
                    // before loadUserMessageInUI reads its data section.
                    user = gson.fromJson(o.toString(), User.class);
                    loadUserMessageInUI();
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(o.toString()));
                }
            }

            @Override
            public void onHqkError(int i, Object o) {
                TipsUtils.toast("网络连接失败,请检查网络设置!");
            }
        });
    }
}
