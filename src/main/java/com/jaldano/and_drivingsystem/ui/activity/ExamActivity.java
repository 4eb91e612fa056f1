/*
 * Shows one exam's questions as a list and submits the chosen answers. onCreate reads study_id and
 * type from the intent and the face-verify ids from the app, builds the header and the submit
 * button, then requests the exam. A successful reply fills the header and the adapter and adds the
 * button as a footer. Tapping the button turns each item's checked value into JSON and posts it
 * with the same study_id, type and ids. The reply then either shows the passing score or hands the
 * wrong items to the adapter, with the button disabled in both cases.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.ExamListAdapter;
import com.jaldano.and_drivingsystem.entity.Answers;
import com.jaldano.and_drivingsystem.entity.GsonExam;
import com.jaldano.and_drivingsystem.entity.GsonPass;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamActivity extends AppCompatActivity {
    private ListView lvExamList;
    private ExamListAdapter examListAdapter;
    private Button button;
    private int study_id;
    /**
     * type comes from the intent and is sent with both the exam request and the submission.
     * face_verify_ids is read once in onCreate and sent only with the answers.
     */
    private String type, face_verify_ids;
    private TextView title, createtime;

    /**
     * onCreate reads study_id and type back under these same extra keys.
     */
    public static void startActivity(Context context, int study_id, String type) {
        context.startActivity(new Intent(context, ExamActivity.class).putExtra("study_id", study_id).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        // Falls back to 0 when the extra is missing.
        study_id = getIntent().getIntExtra("study_id", 0);
        type = getIntent().getStringExtra("type");
        face_verify_ids = App.INSTANCE.getFaceVerifyIds();
        lvExamList = (ListView) findViewById(R.id.lvExamList);
        // setUpListView must run before toRequestExam, so the header text views and the button
        // exist when the reply arrives.
        setUpTitle();
        setUpListView();
        toRequestExam(study_id, type);
        Toast.makeText(this, face_verify_ids, Toast.LENGTH_SHORT).show();
    }

    private void setUpListView() {
        examListAdapter = new ExamListAdapter(this);
        // The button is created here but added as a footer only after the exam loads, so it never
        // shows over an empty list.
        button = createButton();

        View view_top_title = getLayoutInflater().inflate(R.layout.view_top_title, null, false);
        title = (TextView) view_top_title.findViewById(R.id.title);
        createtime = (TextView) view_top_title.findViewById(R.id.createtime);
        // From API 18 the header is added directly. On older versions it is added only while no
        // adapter is set, and an exception from addHeaderView is swallowed so the list still gets
        // its adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lvExamList.addHeaderView(view_top_title);
        } else {
            try {
                if (lvExamList.getAdapter() == null) {
                    lvExamList.addHeaderView(view_top_title);
                }
            } catch (Exception e) {

            }
        }
        // The adapter is set after the header, so both branches above run while no adapter is
        // attached.
        lvExamList.setAdapter(examListAdapter);
    }

    private void setUpTitle() {
        TitleLayout tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setTitle(R.string.app_name);
        tlTitle.setLeftIconfinishActivity(this);
    }

    @NonNull
    private Button createButton() {
        final Button button = new Button(this);
        button.setBackgroundResource(R.drawable.bg_button);
        button.setTextColor(Color.WHITE);
        button.setText("完成答题");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item in the adapter is included, answered or not, so the number of answers
                // sent matches the number of questions.
                Answers answers = new Answers();
                List<Answers.AnswersBean> answeres = new ArrayList<>();
                List<GsonExam.DataBean.ItemsBean> itemsBeen = examListAdapter.getList();
                for (GsonExam.DataBean.ItemsBean itemsBean : itemsBeen) {
                    int checkValue = itemsBean.getCheckValue();
                    // A checkValue of -1 is sent as 0; any other value is sent unchanged.
                    if (checkValue == -1) {
                        checkValue = 0;
                    }
                    // item_id arrives as a string and must parse as an integer.
                    answeres.add(new Answers.AnswersBean(Integer.parseInt(itemsBean.getItem_id()), checkValue));
                }
                answers.setAnswers(answeres);
                Gson gson = new Gson();
                // Only the inner list is serialized, so the request body carries a JSON array of
                // answer objects rather than an object wrapping it.
                String answersJson = gson.toJson(answers.getAnswers());
                // Disabled until the reply, so one tap sends one submission.
                v.setEnabled(false);
                toRequestExamFinish(study_id, answersJson, face_verify_ids);
            }
        });
        return button;
    }

    private void toRequestExam(int study_id, String type) {
        // Errors are ignored, so a failed load leaves the list empty, the header blank and the
        // submit button absent.
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.exam(study_id, type), new HqkOkHttpHelper.HqkOkHttpListener() {

            @Override
            public void onHqkError(int id, Object error) {

            }

            @Override
            public void onHqkResponse(int id, Object response) {
                int code = DataUtil.getCode(response.toString());
                System.out.println("code========" + response);
                // Code 0 shows the exam. 10201 opens a dialog whose button closes this screen, and
                // any other code is shown as a toast.
                if (code == 0) {
                    //解析json 显示试题
                    GsonExam gsonExam = new Gson().fromJson((String) response, GsonExam.class);
                    GsonExam.DataBean data = gsonExam.getData();
                    List<GsonExam.DataBean.ItemsBean> items = data.getItems();
                    //判断button 是否已经添加进去，没有则添加
                    if (lvExamList.getFooterViewsCount() == 0) {
                        lvExamList.addFooterView(button);
                    }
                    //显示title创建时间
                    createtime.setText(data.getCreate_time());
                    title.setText(data.getTitle());
                    //显示列表数据
                    examListAdapter.setList(items);
                    // An already finished exam gets a grey, disabled button, so its answers cannot
                    // be submitted again.
                    if (data.getIs_finished() == 1) {
                        button.setText("已完成答题");
                        button.setEnabled(false);
                        button.setTextColor(Color.GRAY);
                    }
                } else if (code == 10201) {
                    //显示去学习
                    new AlertDialog.Builder(ExamActivity.this)
                            .setCancelable(true)
                            .setTitle("提醒")
                            .setMessage(DataUtil.getErrorCMsg(response.toString()))
                            .setPositiveButton("前往学习", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only this button closes the activity. Since the dialog is
                                    // cancelable, dismissing it leaves the screen open.
                                    finish();
                                }
                            }).show();

                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(response.toString()));
                }
            }

            @Override
            public void inHqkProgress(Object progress) {

            }
        });
    }

    private void toRequestExamFinish(int study_id, String answersJson, String face_verify_ids) {
        // The button is disabled while the submission is pending. A failed one enables it again,
        // so the answers can be sent once more.
        HqkOkHttpHelper.getWebDataByPost(HttpUtil.examfinish, new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void onHqkError(int id, Object error) {
                TipsUtils.toast("网络连接失败,请检查网络设置!");
                button.setEnabled(true);
            }

            @Override
            public void onHqkResponse(int id, Object response) {
                System.out.println("toRequestExamFinish="+response);
                //解析response 显示考核结果
                int code = DataUtil.getCode(response.toString());
                // Only code 0 carries a result. Other codes toast the server message and re-enable
                // the button.
                if (code == 0) {
                    GsonPass gsonPass = new Gson().fromJson((String) response, GsonPass.class);
                    GsonPass.DataBean dataBean = gsonPass.getData();
                    // A pass shows the score, e.g. "已完成答题 80分", and leaves the button disabled. A
                    // fail also keeps it disabled but marks it selected, toasts the message and
                    // passes the wrong item ids to the adapter.
                    if (dataBean.getIs_pass() == 1) {//通过
                        button.setText(String.format("已完成答题 %d分", dataBean.getScore()));
                        button.setEnabled(false);
                        button.setTextColor(Color.GRAY);
                    } else {//未通过
                        button.setText(String.format("%d分 未完成考核 重新学习", dataBean.getScore()));
                        button.setEnabled(false);
                        button.setSelected(true);
                        TipsUtils.toast(dataBean.getMessage());
                        List<String> errors = dataBean.getErrors();
                        examListAdapter.setErrorItems(errors);
                    }

                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(response.toString()));
                    button.setEnabled(true);
                }
            }

            @Override
            public void inHqkProgress(Object progress) {

            }
        }, HttpParmasUtil.POST.examfinish(study_id, answersJson, face_verify_ids, type));
    }

    @Override
    public void finish() {
        super.finish();
    }
}
