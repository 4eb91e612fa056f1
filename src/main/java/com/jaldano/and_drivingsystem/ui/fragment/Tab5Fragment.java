/*
 * Statistics tab with three lists under a tab strip. One request fills the base, study and exam
 * lists from a single response. The tab position only changes currentTab, which TongjiAdapter and
 * onItemClick both read, so switching tabs redraws from memory without refetching. Tapping an
 * entry opens WebActivity on that entry's link.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.tongjiEntity;
import com.jaldano.and_drivingsystem.ui.activity.WebActivity;
import com.jaldano.and_drivingsystem.ui.fragment.base.BaseFragment;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab5Fragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static Tab5Fragment fragment;

    private XRefreshView mXRefreshView;
    private ListView lvNoticeList;
    private TabLayout tab_title;
    private TongjiAdapter adapter;
    /**
     * 1, 2 and 3 select base, study and exam; in the adapter any other value falls through to
     * exam.
     */
    private int currentTab = 1;
    /**
     * The lists start empty so the adapter reports zero rows before the response. On success they
     * are replaced by new lists rather than filled.
     */
    private List<tongjiEntity> base = new ArrayList<>();
    private List<tongjiEntity> study = new ArrayList<>();
    private List<tongjiEntity> exam = new ArrayList<>();

    public static Tab5Fragment newInstance() {
        if (fragment == null) {
            fragment = new Tab5Fragment();
        }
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
        return R.layout.fragment_tab5;
    }

    @Override
    protected void onFragmentCreate(View v) {

        mXRefreshView = (XRefreshView) v.findViewById(R.id.mRefreshView);
        lvNoticeList = (ListView) v.findViewById(R.id.lvNoticeList);
        tab_title = (TabLayout) v.findViewById(R.id.tab_title);
        tab_title.addTab(tab_title.newTab().setText("基础统计"));
        tab_title.addTab(tab_title.newTab().setText("例会统计"));
        tab_title.addTab(tab_title.newTab().setText("学习统计"));
        tab_title.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchRadioButton(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Pull refresh is off, and onRefresh would only re-run switchRadioButton, which never
        // refetches.
        mXRefreshView.setPullRefreshEnable(false);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                switchRadioButton(tab_title.getSelectedTabPosition());
            }
        });

        // Created before switchRadioButton(0), which calls notifyDataSetChanged on it.
        adapter = new TongjiAdapter();
        lvNoticeList.setOnItemClickListener(this);
        lvNoticeList.setAdapter(adapter);
        // The first tab is selected by addTab before the listener exists, so its state is set here
        // explicitly.
        switchRadioButton(0);
        initData();
    }

    private void initData() {
        // The response's data object holds three arrays named base, study and exam, each parsed
        // through a TypeToken. A missing key throws at that point: lists assigned before it keep
        // their new contents, and the adapter is not notified.
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.tongji(), new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void inHqkProgress(Object msg) {
            }

            @Override
            public void onHqkError(int code, Object msg) {
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onHqkResponse(int code, Object obj) {
                int re_code = DataUtil.getCode(obj.toString());
                if (re_code == 0) {
                    try {
                        JSONObject js = new JSONObject(obj.toString());
                        js = js.getJSONObject("data");
                        base = new Gson().fromJson(js.getJSONArray("base").toString(), new TypeToken<List<tongjiEntity>>() {
                        }.getType());
                        study = new Gson().fromJson(js.getJSONArray("study").toString(), new TypeToken<List<tongjiEntity>>() {
                        }.getType());
                        exam = new Gson().fromJson(js.getJSONArray("exam").toString(), new TypeToken<List<tongjiEntity>>() {
                        }.getType());
                        // Notified once after all three are set, since the adapter reads whichever
                        // list is current.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(obj.toString()));
                }
                mXRefreshView.stopRefresh();
            }
        });
    }

    private void switchRadioButton(int checkedId) {

        // Maps tab position to currentTab: 0 to 1, 1 to 2, 2 to 3. Any other position keeps the
        // old value, but the adapter is still notified.
        switch (checkedId) {
            case 0: {
                currentTab = 1;
                break;
            }
            case 1: {
                currentTab = 2;
                break;
            }
            case 2: {
                currentTab = 3;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 适配器
     */
    class TongjiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, with currentTab 2 and five study entries, the list shows five rows.
            return currentTab == 1 ? base.size() : currentTab == 2 ? study.size() : exam.size();
        }

        @Override
        public Object getItem(int position) {
            return currentTab == 1 ? base.get(position) : currentTab == 2 ? study.get(position) : exam.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and inflates item_tongji only when it is null; each row
         * shows only the entry's title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            tongjiEntity entity = null;
            if (currentTab == 1) {
                entity = base.get(position);
            } else if (currentTab == 2) {
                entity = study.get(position);
            } else {
                entity = exam.get(position);
            }
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_tongji, null);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(entity.getTitle());
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same list choice as the adapter, so position matches the row that was drawn;
        // the link travels as the "url" extra.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        if (currentTab == 1) {
            intent.putExtra("url", base.get(position).getLink());
        } else if (currentTab == 2) {
            intent.putExtra("url", study.get(position).getLink());
        } else {
            intent.putExtra("url", exam.get(position).getLink());
        }
        startActivity(intent);
    }

}
