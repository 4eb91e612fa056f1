/*
 * Collects a feedback subject and body and posts them to the feedback endpoint. The send button
 * runs submit, which checks the trimmed subject and then the trimmed body, stopping with a toast
 * at the first empty one. Only when both are present does it send the request. Success thanks the
 * user and closes the screen, while any other reply shows the server's message and keeps the typed
 * text for another try.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnSend;
    private EditText etInputTitle;
    private EditText etInputContent;
    private TitleLayout tlTitle;

    /**
     * Opens the screen with no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FeedBackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setLeftIconfinishActivity(this);
        tlTitle.setTitle("意见反馈");
        etInputTitle = (EditText) findViewById(R.id.etInputTitle);
        etInputContent = (EditText) findViewById(R.id.etInputContent);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btnSend is the only view this listener is registered on, so the default branch is not
        // reached by views set up here.
        switch (v.getId()) {
            case R.id.btnSend:
                submit();
                break;
            default:
                break;
        }
    }

    // Validate the form.
    private void submit() {
        // Trimming makes input of only spaces count as empty, and the trimmed text is also what
        // gets sent.
        String etInputTitleString = etInputTitle.getText().toString().trim();
        if (TextUtils.isEmpty(etInputTitleString)) {
            Toast.makeText(this, "请输入反馈主题", Toast.LENGTH_SHORT).show();
            return;
        }
        // validate
        String etInputContentString = etInputContent.getText().toString().trim();
        if (TextUtils.isEmpty(etInputContentString)) {
            Toast.makeText(this, "请输入详细内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both trimmed fields are non-empty here. A network failure is told, and nothing
        // disables the button while the request is pending.
        HqkOkHttpHelper.getWebDataByPost(HttpUtil.feedback, new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void onHqkError(int id, Object error) {
                // A network failure leaves the screen open with both fields intact, so the user
                // can press send again.
                TipsUtils.toast("网络连接失败,请检查网络设置!");
            }

            @Override
            public void onHqkResponse(int id, Object response) {
                // Code 0 closes the screen after thanking the user. Any other code keeps the form
                // as typed.
                int code = DataUtil.getCode(response.toString());
                //查看提交结果code
                if (code == 0) {
                    TipsUtils.toast("提交成功,谢谢您的反馈!");
                    finish();
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(response.toString()));
                }
            }

            @Override
            public void inHqkProgress(Object progress) {

            }
        }, HttpParmasUtil.POST.feedback(etInputTitleString, etInputContentString));
    }

}
