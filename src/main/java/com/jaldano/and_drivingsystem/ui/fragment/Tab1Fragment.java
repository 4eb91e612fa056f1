/*
 * Shows a four-tab list screen that fetches each tab's items over HTTP and swaps one ListView
 * between four adapters. Tab selection and pull-to-refresh both go through switchRadioButton,
 * which records the tab in checkedId and starts the matching request. Each callback parses the
 * JSON with Gson, fills its adapter, attaches it only if its tab is still selected, then stops the
 * refresh spinner. Row clicks either open a notice directly or start face verification;
 * onActivityResult then uses checkedId and the remembered row position to open the study or plan
 * row. A notice reply with code 401 clears the stored token and sends the user back to login.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.NoticeListAdapter;
import com.jaldano.and_drivingsystem.adapter.StudyListAdapter;
import com.jaldano.and_drivingsystem.adapter.base.ExamListAdapter;
import com.jaldano.and_drivingsystem.adapter.base.MyBaseAdapter;
import com.jaldano.and_drivingsystem.adapter.base.PlanListAdapter;
import com.jaldano.and_drivingsystem.entity.GsonExamlist;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.entity.GsonPlanList;
import com.jaldano.and_drivingsystem.entity.GsonStudy;
import com.jaldano.and_drivingsystem.ui.activity.ExamActivity;
import com.jaldano.and_drivingsystem.ui.activity.FaceCheckerActivity;
import com.jaldano.and_drivingsystem.ui.activity.LoginActivity;
import com.jaldano.and_drivingsystem.ui.activity.PlanActivity;
import com.jaldano.and_drivingsystem.ui.activity.SfetyrDetailedtivity;
import com.jaldano.and_drivingsystem.ui.activity.WatchNoticeActivity;
import com.jaldano.and_drivingsystem.ui.fragment.base.BaseFragment;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.FaceAuthDialog;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.SharedPreferencesUtils;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

public class Tab1Fragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Cached single instance: newInstance hands back the same fragment, and so the same list
     * state, on every call after the first until the fragment is destroyed.
     */
    private static Tab1Fragment fragment;

    public static Tab1Fragment newInstance() {
        if (fragment == null)
            fragment = new Tab1Fragment();

        return fragment;
    }

    /**
     * The cached instance goes with the activity it served, so the next activity gets a fresh
     * one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }


    @Override
    protected int onFragmentInflate() {
        return R.layout.fragment_tab1;
    }

    @Override
    protected void onFragmentCreate(View v) {
        mXRefreshView = (XRefreshView) v.findViewById(R.id.mRefreshView);
        lvList = (ListView) v.findViewById(R.id.lvNoticeList);
        tab_title = (TabLayout) v.findViewById(R.id.tab_title);
        // Tab order fixes the indices that switchRadioButton switches on: 0 and 3 load notices, 1
        // the study list and 2 the plan list, so reordering these tabs changes which request each
        // one starts.
        tab_title.addTab(tab_title.newTab().setText("安全例会信息"));
        tab_title.addTab(tab_title.newTab().setText("日常安全教育培训"));
        tab_title.addTab(tab_title.newTab().setText("学习计划"));
        tab_title.addTab(tab_title.newTab().setText("学习资料"));

        // Scrollable mode lets the four labels keep their width and scroll sideways instead of
        // being squeezed to fit the screen.
        tab_title.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab reloads its list every time; reselecting the current tab does
                // nothing, so the current tab is reloaded only through pull-to-refresh.
                switchRadioButton(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Only pull-down refresh is used: there is no load-more paging and nothing refreshes on
        // its own, so the first load comes from the switchRadioButton(0) call at the end of this
        // method.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh re-requests the tab that is showing, taking the position from the
                // TabLayout rather than from checkedId.
                switchRadioButton(tab_title.getSelectedTabPosition());
            }
        });

        // All four adapters are built once and kept, so switching tabs only swaps which one the
        // ListView holds; the notice adapter starts attached because tab 0 is selected first.
        noticeListAdapter = new NoticeListAdapter(context);
        studyListAdapter = new StudyListAdapter(context);
        examListAdapter = new ExamListAdapter(context);
        planListAdapter = new PlanListAdapter(context);
        lvList.setAdapter(noticeListAdapter);
        lvList.setOnItemClickListener(this);
        mProDialog = new ProgressDialog(getActivity());
        mProDialog.setCancelable(true);
        mProDialog.setTitle("正在验证...");
        // Loads tab 0's notices so the list is filled before the user touches a tab.
        switchRadioButton(0);
    }

    @Override
    public void onResume() {
        // Redraws whichever adapter the list currently holds, so rows changed while another screen
        // was in front are repainted; the cast relies on every adapter here being a MyBaseAdapter.
        super.onResume();
        ((MyBaseAdapter) lvList.getAdapter()).notifyDataSetChanged();
    }

    private TabLayout tab_title;
    private XRefreshView mXRefreshView;

    /**
     * Last tab passed to switchRadioButton; the response callbacks compare against it to drop
     * replies for a tab no longer shown, and onActivityResult reads it to pick the study or plan
     * branch.
     */
    private int checkedId;

    private ListView lvList;

    /**
     * Tabs 0 and 3 share the notice request, with types 1 and 8; a position outside 0 to 3 starts
     * no request.
     */
    private void switchRadioButton(int checkedId) {
        this.checkedId = checkedId;

        switch (checkedId) {
            case 0:
                toRequestNotice(1);
                break;
            case 1:
                // 日常安全教育培训
                toRequestStudy();
                break;
           case 2:
                toRequestPlanList();
                break;
            case 3:
                toRequestNotice(8);
                break;
        }
    }

    //学习计划
    private void toRequestPlanList() {
        // Clearing before the request leaves the list empty while the reply is pending, and it
        // stays empty if the reply fails or carries a non-zero code.
        if (planListAdapter != null) {
            planListAdapter.clear();
        }
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.planList(), new HqkOkHttpHelper.HqkOkHttpListener() {

            @Override
            public void inHqkProgress(Object json) {
            }

            @Override
            public void onHqkResponse(int i, Object json) {
                try {
                    int code = DataUtil.getCode(json.toString());
                    // Only code 0 is parsed into the list; any other code shows the server's error
                    // message as a toast.
                    if (code == 0) {

                        GsonPlanList gsonPlanList = new Gson().fromJson((String) json, GsonPlanList.class);
                        planListAdapter.addList(gsonPlanList.getData());
                        // The plan adapter is attached only after a successful parse, and only
                        // while its tab is still selected; otherwise the shown adapter stays.
                        if (checkedId == 2) lvList.setAdapter(planListAdapter);
                    } else {
                        TipsUtils.toast(DataUtil.getErrorCMsg(json.toString()));
                    }

                } catch (Throwable e) {
                }
                // Being outside the try, this stops the spinner after success, an error code or a
                // parse exception alike.
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onHqkError(int i, Object json) {
                mXRefreshView.stopRefresh();
            }
        });

    }

    private PlanListAdapter planListAdapter;
    private NoticeListAdapter noticeListAdapter;
    private ExamListAdapter examListAdapter;

    private StudyListAdapter studyListAdapter;

    /**
     * Set from the start of the study request until the second, past(), request finishes or either
     * request fails; while set, further loads of tab 1 are ignored so the two batches are not
     * appended twice.
     */
    private boolean isStudyListLoading;

    private void toRequestStudy() {
        if (!isStudyListLoading) {
            isStudyListLoading = true;
            // The adapter is cleared only here and then filled by appending, first the study()
            // rows and then the past() rows, so both batches form one list.
            studyListAdapter.clear();

            HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.study(), new HqkOkHttpHelper.HqkOkHttpListener() {

                @Override
                public void inHqkProgress(Object progress) {
                }

                @Override
                public void onHqkError(int statusCode, Object error) {
                    isStudyListLoading = false;
                    mXRefreshView.stopRefresh();
                }

                @Override
                public void onHqkResponse(int statusCode, Object json) {
                    System.out.println("json=" + json);
                    try {
                        int code = DataUtil.getCode(json.toString());

                        if (code == 0) {
                            GsonStudy gsonStudy = new Gson().fromJson((String) json, GsonStudy.class);
                            // Marks this batch as type 1 before its data is appended; the past()
                            // batch below is marked type 2.
                            gsonStudy.setType(1);
                            studyListAdapter.addList(gsonStudy.getData());
                            // Shown only while the study tab is still selected.
                            if (checkedId == 1) lvList.setAdapter(studyListAdapter);
                        } else {
                            TipsUtils.toast(DataUtil.getErrorCMsg(json.toString()));
                        }
                    } catch (Throwable e) {
                    }

                    // The second request starts whatever the first reply held, even after an error
                    // code or a parse failure, and the refresh spinner keeps running until it
                    // ends.
                    HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.past(), new HqkOkHttpHelper.HqkOkHttpListener() {

                        @Override
                        public void inHqkProgress(Object progress) {
                        }

                        @Override
                        public void onHqkError(int statusCode, Object error) {
                            isStudyListLoading = false;
                            mXRefreshView.stopRefresh();
                        }

                        @Override
                        public void onHqkResponse(int statusCode, Object json) {
                            // Clearing the flag before parsing lets a new study load start even if
                            // the parsing below throws.
                            isStudyListLoading = false;
                            System.out.println("json=" + json);
                            try {
                                int code = DataUtil.getCode(json.toString());

                                if (code == 0) {
                                    GsonStudy gsonStudy = new Gson().fromJson((String) json, GsonStudy.class);

                                    gsonStudy.setType(2);
                                    studyListAdapter.addList(gsonStudy.getData());
                                    if (checkedId == 1) lvList.setAdapter(studyListAdapter);
                                } else {
                                    TipsUtils.toast(DataUtil.getErrorCMsg(json.toString()));
                                }
                            } catch (Throwable e) {
                            }
                            mXRefreshView.stopRefresh();
                        }
                    });
                }
            });
        }

    }

    /**
     * Uses setList, so each response replaces the notice list rather than appending to it. A reply
     * that comes after another tab was selected is dropped.
     */
    private void toRequestNotice(final int type) {
        // Captured at call time, after switchRadioButton has stored the new tab: a type 1 reply
        // that arrives after the user moved from tab 0 to tab 3 is dropped, even though both tabs
        // use the notice adapter.
        final int tab = checkedId;
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.notice(type), new HqkOkHttpHelper.HqkOkHttpListener() {

            @Override
            public void inHqkProgress(Object progress) {

            }

            @Override
            public void onHqkError(int statusCode, Object error) {
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onHqkResponse(int statusCode, Object json) {
                System.out.println(json);
                int code = DataUtil.getCode(json.toString());
                if (code == 0) {
                    // The stale-tab check covers only successful replies; an error code is still
                    // shown as a toast and still stops the spinner.
                    if (tab != checkedId) return;
                    GsonNotice gsonNotice = new Gson().fromJson((String) json, GsonNotice.class);
                    noticeListAdapter.setList(gsonNotice.getData());
                    // Reattaching here is what switches the list back from the study or plan
                    // adapter when a notice tab loads.
                    lvList.setAdapter(noticeListAdapter);
                } else {
                    // 401: access token is no longer valid, log in again
                    if (code == 401) {
                        // The stored token is cleared before LoginActivity starts, and the host
                        // activity is then finished so this screen is closed behind the login
                        // screen.
                        SharedPreferencesUtils.setaccess_token(null);
                        LoginActivity.startActivity(context);
                        try {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // The server's message is toasted for 401 as well, after the login screen has
                    // been launched.
                    TipsUtils.toast(DataUtil.getErrorCMsg(json.toString()));
                }
                mXRefreshView.stopRefresh();
            }
        });
    }

    /**
     * Row index of the last click, kept so onActivityResult can open that row once face
     * verification returns.
     */
    int select_position;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.select_position = position;
        Adapter adapter = parent.getAdapter();

        // The branch is chosen by identity against the adapter the list holds now, not by
        // checkedId.
        if (adapter == noticeListAdapter) {
            GsonNotice.Notice item = noticeListAdapter.getItem(position);
            WatchNoticeActivity.startActivity(context, item);
        } else if (adapter == studyListAdapter) {
            // Study rows do not open directly: face verification ids are cleared, the dialog is
            // started with 2, and the row opens later from onActivityResult.
            App.INSTANCE.clearFaceVerifyIds();
            FaceAuthDialog.authNow(getActivity(), 2);
        } else if (adapter == examListAdapter) {
            //课件考试
            try {
                GsonExamlist.DataBean examDataBean = examListAdapter.getItem(position);
                ExamActivity.startActivity(context, examDataBean.getId(), "exam_id");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (adapter == planListAdapter) {
            //学习计划
            try {
                if (planListAdapter == null) {
                    return;
                }
                if (planListAdapter.getCount() == 0) {
                    return;
                }
                // Example: valid_mins "45" with stated_mins "30" returns here with no
                // verification, while "10" with "30" goes on to verification; if either string is
                // not a number, the exception is printed and verification still starts.
                GsonPlanList.DataBean dataBean = planListAdapter.getItem(select_position);
                boolean status = Integer.parseInt(dataBean.getValid_mins()) >= Integer.parseInt(dataBean.getStated_mins()) ? true : false;
                if (status) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            App.INSTANCE.clearFaceVerifyIds();

            FaceAuthDialog.authNow(getActivity(), 11);
        }
    }

    private ProgressDialog mProDialog;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK face-verification result goes on: checkedId 1 opens the study row and 2 the
        // plan row at select_position, and either branch returns early when its adapter is empty.
        if (requestCode == FaceCheckerActivity.REQUEST_CODE) {

            if (Activity.RESULT_OK == resultCode) {
                switch (checkedId) {
                    case 1:
                        try {
                            if (studyListAdapter == null) {
                                return;
                            }
                            if (studyListAdapter.getCount() == 0) {
                                return;
                            }
                            GsonStudy.DataBean dataBean = studyListAdapter.getItem(select_position);
                            SfetyrDetailedtivity.startActivity(context, dataBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            if (planListAdapter == null) {
                                return;
                            }
                            if (planListAdapter.getCount() == 0) {
                                return;
                            }

                            GsonPlanList.DataBean item = planListAdapter.getItem(select_position);
                            PlanActivity.startActivity(getActivity(), item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PlanActivity.REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // After PlanActivity reports OK, the current tab is requested again so its list is
                // fetched afresh.
                switchRadioButton(checkedId);
            }
        }
    }
}
