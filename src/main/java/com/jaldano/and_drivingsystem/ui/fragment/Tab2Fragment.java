/*
 * Shows four categories of notices in one list, each tab mapped to a notice type sent to the same
 * request. Tab selection, pull-to-refresh and the first load all go through switchRadioButton,
 * whose callbacks replace the notice adapter's rows and stop the refresh spinner. Tapping a row
 * opens that notice. One adapter stays attached the whole time and only its data changes.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.NoticeListAdapter;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.ui.activity.WatchNoticeActivity;
import com.jaldano.and_drivingsystem.ui.fragment.base.BaseFragment;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

public class Tab2Fragment extends BaseFragment implements AdapterView.OnItemClickListener {


    private static Tab2Fragment fragment;

    /**
     * Cached single instance; later calls return the same fragment until it is destroyed.
     */
    public static Tab2Fragment newInstance() {
        if (fragment == null)
            fragment = new Tab2Fragment();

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
        return R.layout.fragment_tab2;
    }

    @Override
    protected void onFragmentCreate(View v) {
        mXRefreshView = (XRefreshView) v.findViewById(R.id.mRefreshView);
        lvNoticeList = (ListView) v.findViewById(R.id.lvNoticeList);
        tab_title = (TabLayout) v.findViewById(R.id.tab_title);

        // Tab order sets the indices that switchRadioButton maps to notice types 2, 3, 7 and 6.
        tab_title.addTab(tab_title.newTab().setText("公司信息"));
        tab_title.addTab(tab_title.newTab().setText("货运共享"));
        tab_title.addTab(tab_title.newTab().setText("事故警示"));
        tab_title.addTab(tab_title.newTab().setText("交警专栏"));

        // Reselecting a tab does nothing; only pull-to-refresh reloads the current one.
        tab_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                System.out.println("getPosition=" + tab.getPosition());
                switchRadioButton(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Only pull-down refresh is used and nothing refreshes on its own, so the first load comes
        // from switchRadioButton(0) at the end of this method.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setAutoRefresh(false);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                switchRadioButton(tab_title.getSelectedTabPosition());
            }
        });

        // One adapter serves all four tabs, so each load replaces its rows instead of swapping
        // adapters.
        noticeListAdapter = new NoticeListAdapter(context);
        lvNoticeList.setAdapter(noticeListAdapter);
        lvNoticeList.setOnItemClickListener(this);
        switchRadioButton(0);
    }

    private TabLayout tab_title;
    private XRefreshView mXRefreshView;
    private NoticeListAdapter noticeListAdapter;
    private ListView lvNoticeList;


    /**
     * A position outside 0 to 3 starts no request.
     */
    private void switchRadioButton(int checkedId) {
        switch (checkedId) {
            case 0:
                toRequestNotice(2);
                break;
            case 1:
                toRequestNotice(3);
                break;
            case 2:
                toRequestNotice(7);
                break;
            case 3:
                toRequestNotice(6);
                break;
        }
    }

    private void toRequestNotice(final int type) {
        System.out.println("type=" + type);
        // A reply that comes after another tab was selected is dropped, so it cannot replace
        // that tab's list.
        final int tab = tab_title.getSelectedTabPosition();
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.notice(type), new HqkOkHttpHelper.HqkOkHttpListener() {

            @Override
            public void inHqkProgress(Object progress) {
            }

            @Override
            public void onHqkError(int statusCode, Object error) {
                // On failure the shown tab's list is emptied, so rows of the previous tab do not
                // stay under the new title; a failure for a tab no longer shown returns before
                // stopRefresh is reached.
                if (tab != tab_title.getSelectedTabPosition()) return;
                noticeListAdapter.clear();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onHqkResponse(int statusCode, Object json) {
                System.out.println("type=" + type + ",toRequestNotice=" + json);
                // The stale-tab check runs before parsing, so a reply for a tab no longer shown
                // neither changes the rows nor shows a toast.
                if (tab != tab_title.getSelectedTabPosition()) return;
                int code = DataUtil.getCode(json.toString());
                // A non-zero code leaves the current rows in place and only shows the server's
                // message.
                if (code == 0) {
                    GsonNotice gsonNotice = new Gson().fromJson((String) json, GsonNotice.class);
                    noticeListAdapter.clear();
                    noticeListAdapter.setList(gsonNotice.getData());
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(json.toString()));
                }
                mXRefreshView.stopRefresh();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from noticeListAdapter directly, since it is the only adapter this list
        // ever holds.
        GsonNotice.Notice item = noticeListAdapter.getItem(position);
        WatchNoticeActivity.startActivity(context, item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the redraw when onFragmentCreate has not built the adapter yet.
        if (noticeListAdapter != null) {
            noticeListAdapter.notifyDataSetChanged();
        }
    }
}
