/*
 * Profile tab. It shows the stored phone number, fetches the user profile to fill the avatar and
 * name, and starts an update check as soon as the view is built. A single onClick dispatches
 * logout, the profile screen, the manual update check, feedback and about. The update tip's
 * selected state, set by the first check's callback, gates the manual check. As with the other
 * tabs, one static instance is cached and cleared in onDestroy.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.User;
import com.jaldano.and_drivingsystem.ui.activity.AboutActivity;
import com.jaldano.and_drivingsystem.ui.activity.FeedBackActivity;
import com.jaldano.and_drivingsystem.ui.activity.LoginActivity;
import com.jaldano.and_drivingsystem.ui.activity.UserActivity;
import com.jaldano.and_drivingsystem.ui.fragment.base.BaseFragment;
import com.jaldano.and_drivingsystem.ui.view.RoundRectImageView;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import com.jaldano.and_drivingsystem.utils.TipsUtils;
import com.jaldano.and_drivingsystem.utils.UpdateChecker;

public class Tab4Fragment extends BaseFragment implements View.OnClickListener {

    LinearLayout linuser;
    /**
     * Cached by newInstance and cleared in onDestroy.
     */
    private static Tab4Fragment fragment;
    private TextView newVersionTip, about, feedback;
    private View button;

    private RoundRectImageView ivHead;

    private TextView tvName;

    public static Tab4Fragment newInstance() {
        if (fragment == null) {
            fragment = new Tab4Fragment();
        }
        return fragment;
    }

    private TextView textphone;

    @Override
    protected int onFragmentInflate() {
        return R.layout.fragment_tab4;
    }

    @Override
    protected void onFragmentCreate(View v) {
        newVersionTip = (TextView) v.findViewById(R.id.newVersionTip);
        textphone = (TextView) v.findViewById(R.id.textphone);
        tvName = (TextView) v.findViewById(R.id.tvName);
        about = (TextView) v.findViewById(R.id.about);
        feedback = (TextView) v.findViewById(R.id.feedback);
        // The phone number is read from local preferences, not from the profile response.
        textphone.setText(SharedPreferencesUtils.getphone());
        linuser = (LinearLayout) v.findViewById(R.id.linuser);
        linuser.setOnClickListener(this);
        button = v.findViewById(R.id.button);
        button.setOnClickListener(this);
        about.setOnClickListener(this);
        feedback.setOnClickListener(this);

        ivHead = (RoundRectImageView) v.findViewById(R.id.ivHead);


        v.findViewById(R.id.checkupdate).setOnClickListener(this);

        // Both run once per view creation; their results arrive later through callbacks.
        getWebDataByGet();
        checkNewVersion();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button:
                // Logging out clears the stored access token before opening the login screen.
                SharedPreferencesUtils.setaccess_token(null);
                LoginActivity.startActivity(context);
                break;
            case R.id.linuser:
                UserActivity.startActivity(context);
                break;

            case R.id.checkupdate:
                // Taps are ignored until the first check's callback has marked the tip selected.
                if (newVersionTip.isSelected()) {
                    UpdateChecker.toCheckUpdate(getActivity(), true, null);
                }
                break;

            case R.id.feedback: {
                FeedBackActivity.startActivity(getActivity());
                break;
            }

            case R.id.about: {
                AboutActivity.startActivity(getActivity());
                break;
            }

        }

    }

    private void checkNewVersion() {
        UpdateChecker.toCheckUpdate(getActivity(), false, new UpdateChecker.OnNewVersionListener() {
            @Override
            public void hasNewVersion(boolean isHas) {
                // setSelected(true) runs just before the test, so the test always passes: each
                // callback also starts a second toCheckUpdate with true and no listener.
                newVersionTip.setText(isHas ? R.string.is_find_new_version : R.string.is_already_new_version);
                newVersionTip.setSelected(true);
                if (newVersionTip.isSelected()) {
                    UpdateChecker.toCheckUpdate(getActivity(), true, null);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getWebDataByGet() {
        // Errors are ignored, so the avatar and name keep their layout defaults when the request
        // fails.
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.user(), new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void inHqkProgress(Object msg) {
            }

            @Override
            public void onHqkError(int code, Object msg) {
            }

            @Override
            public void onHqkResponse(int code, Object obj) {
                int re_code = DataUtil.getCode(obj.toString());
                if (re_code == 0) {

                    User user = new Gson().fromJson(obj.toString(), User.class);
                    // Any throw while filling the views, such as one from missing profile data, is
                    // caught and only printed.
                    try {
                        // Glide bound to this fragment ties the image load to the fragment's
                        // lifecycle.
                        Glide.with(Tab4Fragment.this)
                                .load(user.getData().getFace_url())
                                .into(ivHead);
                        tvName.setText(user.getData().getName());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(obj.toString()));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached instance goes with the activity it served, so the next activity gets a fresh
        // one.
        fragment = null;
        // Glide.with must run on the main thread. A null activity throws inside the try and is
        // swallowed, and requests are paused only while the activity is finishing.
        if (Util.isOnMainThread()) {
            try {
                if (getActivity().isFinishing()) {
                    Glide.with(this)
                            .pauseRequests();
                }
            } catch (Exception e) {

            }
        }
    }
}
