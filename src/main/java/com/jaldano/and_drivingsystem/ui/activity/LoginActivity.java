/*
 * Logs the user in by phone and password, or skips the form when a token is already stored. Any
 * push payload in the starting intent is kept in mJPushJson. startMainActivity forwards it to
 * MainActivity and closes this screen. A successful login stores the token and phone, binds push
 * and opens the main screen. Otherwise the server's message or a network error appears as a toast.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.JPushReceiver;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

import org.json.JSONObject;

/**
 * 描述：登录. With a stored token it goes straight on to the main screen.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etPsw;
    private String mJPushJson;

    /**
     * Opens login as a new task: the screens behind it close, so the cached tab fragments are free
     * for the next main screen.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the token check because the early-return path also forwards the payload.
        mJPushJson = getIntent().getStringExtra(JPushReceiver.KEY_JPUSHJSON);
        // Any non-empty stored token counts as logged in; it is not checked with the server here.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getaccess_token())) {
            startMainActivity();
            return;
        }
        // Reached only without a token, so etPhone and etPsw stay null when the form is skipped.
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPsw = (EditText) findViewById(R.id.etPsw);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                RegisterActivity.startActivity(this);
                break;
        }
    }

    private void login() {
        final String phone = etPhone.getText().toString().trim();
        String password = etPsw.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty. When both fields
        // are empty, the phone prompt is the one shown.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            TipsUtils.toast(TextUtils.isEmpty(phone) ? "请输入手机号" : "请输入密码");
            return;
        }
        HqkOkHttpHelper.getWebDataByPost(HttpUtil.login, new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void onHqkResponse(int requestID, Object response) {
                // A code of 0 from DataUtil.getCode means success; any other code shows the
                // server's error message.
                if (DataUtil.getCode(response.toString()) == 0) {
                    try {
                        JSONObject data = new JSONObject(response.toString()).getJSONObject("data");
                        SharedPreferencesUtils.setaccess_token(data.optString("access_token"));
                        // optString falls back to the typed phone when the reply's data has no
                        // phone field.
                        SharedPreferencesUtils.setphone(data.optString("phone", phone));
                        // Runs after the token is stored and before the main screen opens.
                        App.INSTANCE.bindJPush();
                        startMainActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(response.toString()));
                }
            }

            @Override
            public void onHqkError(int requestID, Object error) {
                TipsUtils.toast("网络连接失败,请检查网络设置!");
            }

            @Override
            public void inHqkProgress(Object progress) {
            }
        }, HttpParmasUtil.POST.login(phone, password));
    }

    /**
     * Hands a push payload from the splash on to the main screen, and closes this screen.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (mJPushJson != null) intent.putExtra(JPushReceiver.KEY_JPUSHJSON, mJPushJson);
        startActivity(intent);
        finish();
    }
}
