/*
 * Shows the user's profile as a list of fields filled through AboutAdapter, plus an avatar image.
 * The profile is fetched over HTTP when the screen is created and again each time it restarts, so
 * the data is refreshed whenever the user comes back to it.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.AboutAdapter;
import com.jaldano.and_drivingsystem.entity.User;
import com.jaldano.and_drivingsystem.ui.view.RoundRectImageView;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

/**
 * 描述：用户信息
 */

public class UserActivity extends Activity {
    private TitleLayout tlTitle;
    private ListView aboutlist;
    /**
     * Set only after a successful response, and null until then.
     */
    public User user;
    private AboutAdapter aboutAdapter;
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_user);
        init();
    }
    private void init() {
        tlTitle = (TitleLayout)findViewById(R.id.tlTitle);
        tlTitle.setLeftIconfinishActivity(this);
        tlTitle.setTitle("用户信息");
        aboutlist = (ListView) findViewById(R.id.aboutlist);
        aboutAdapter = new AboutAdapter(this);
        aboutlist.setAdapter(aboutAdapter);
        getWebDataByGet();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        getWebDataByGet();
    }
    private void getWebDataByGet() {
        // Only a response code of 0 is parsed. Other codes show the server's message, and network
        // errors are ignored, leaving whatever was shown before.
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.user(), new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void onHqkResponse(int FunctionCode, Object ResultString) {
                int resultcode = DataUtil.getCode(ResultString.toString());
                if (resultcode==0){
                    user = new Gson().fromJson(ResultString.toString(), User.class);
                    // The list rows come from calling getuser on a new User, with the parsed
                    // response passed in.
                    aboutAdapter.setList(new User().getuser(user));
                    // The avatar loads through Glide tied to this activity, so the request follows
                    // its lifecycle. Glide refuses an activity that is already destroyed.
                    if (!isDestroyed()) {
                        Glide.with(UserActivity.this).load(user.getData().getFace_url()).into((RoundRectImageView) findViewById(R.id.ivHead));
                    }
                }else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(ResultString.toString()));
                }
            }

            @Override
            public void onHqkError(int FunctionCode, Object ErrorString) {

            }

            @Override
            public void inHqkProgress(Object progress) {

            }
        });
    }
}
