/*
 * Shows one of three views under a tab strip. Positions 0 and 2 show a pull-to-refresh list of
 * notices fetched from the server with type 4 or 5, and position 1 shows a fixed web page in an
 * embedded WebView. Every view change goes through switchRadioButton, which runs on tab selection,
 * on pull refresh and once at creation. The spinner's tag records the page state: null means never
 * loaded, false means loading and true means loaded. Once the page has loaded, returning to
 * position 1 shows it again without reloading.
 */
package com.jaldano.and_drivingsystem.ui.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.jaldano.and_drivingsystem.ui.view.MXWebView;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;

public class Tab3Fragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Single cached instance: newInstance returns it until onDestroy clears it.
     */
    private static Tab3Fragment fragment;

    private XRefreshView mXRefreshView;
    private ListView lvNoticeList;
    private View pbLoading;
    private MXWebView webView;
    private TabLayout tab_title;

    /**
     * Bound to the main looper so the delayed reveal posted from onPageFinished runs on the UI
     * thread; it receives no messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static Tab3Fragment newInstance() {
        if (fragment == null) {
            fragment = new Tab3Fragment();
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
        return R.layout.fragment_tab3;
    }

    @Override
    protected void onFragmentCreate(View v) {

        // The tabs are added before the listener is attached. Adding the first tab to an empty
        // TabLayout selects it without a callback, so the first view is set up by the explicit
        // switchRadioButton(0) below.
        mXRefreshView = (XRefreshView) v.findViewById(R.id.mRefreshView);
        lvNoticeList = (ListView) v.findViewById(R.id.lvNoticeList);
        pbLoading = v.findViewById(R.id.pbLoading);
        webView = (MXWebView) v.findViewById(R.id.webView);
        tab_title = (TabLayout) v.findViewById(R.id.tab_title);
        tab_title.addTab(tab_title.newTab().setText("政策法规"));
        tab_title.addTab(tab_title.newTab().setText("违章查询"));
        tab_title.addTab(tab_title.newTab().setText("运管服务"));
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
        // Only pull-down refresh is on, with no load-more and no automatic refresh; a pull re-runs
        // the current tab's branch.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                switchRadioButton(tab_title.getSelectedTabPosition());
            }
        });

        // Must exist before switchRadioButton(0), whose request callbacks fill this adapter.
        noticeListAdapter = new NoticeListAdapter(context);
        lvNoticeList.setAdapter(noticeListAdapter);
        lvNoticeList.setOnItemClickListener(this);

        switchRadioButton(0);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the javascript: URLs run in onPageFinished; the wide viewport
        // with overview mode fits the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Remove the page's own title bar
                String js = "javascript:function hideTitle() {document.getElementsByClassName('grzx')[0].remove();}";
                // This runs after every finished page, including links followed inside the
                // WebView.
                view.loadUrl(js);
                view.loadUrl("javascript:hideTitle();");

                // After 500 ms the page is revealed only if position 1 is still selected, so a
                // late load never covers the notice list. The tag is set to true either way, so a
                // later switch to position 1 shows the page at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tab_title.getSelectedTabPosition() == 1) {
                            webView.setVisibility(View.VISIBLE);
                            mXRefreshView.setVisibility(View.GONE);
                        }

                        pbLoading.setVisibility(View.GONE);
                        pbLoading.setTag(true);
                    }
                }, 500);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * checkedId is the tab position; a value other than 0, 1 or 2 changes nothing.
     */
    private void switchRadioButton(int checkedId) {

        switch (checkedId) {
            case 0: {
                webView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);
                mXRefreshView.setVisibility(View.VISIBLE);
                toRequestNotice(4);
                break;
            }

            case 1: {
                // Only a tag of true reuses the page. If a load is still running (tag false),
                // coming back to this tab starts the load again.
                if (pbLoading.getTag() != null && (Boolean) pbLoading.getTag()) {
                    webView.setVisibility(View.VISIBLE);
                    mXRefreshView.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                } else {
                    pbLoading.setVisibility(View.VISIBLE);
                    pbLoading.setTag(false);
                    mXRefreshView.setVisibility(View.GONE);
                    // The spinner stays visible until onPageFinished's delayed runnable hides it.
                    webView.loadUrl("http://wap1.henanga.gov.cn/query/violationpage?type=0");
                }
                break;
            }

            case 2: {
                webView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);
                mXRefreshView.setVisibility(View.VISIBLE);
                toRequestNotice(5);
                break;
            }
        }


    }

    /**
     * type is 4 for position 0 and 5 for position 2. Both the success and error paths end the
     * refresh animation.
     */
    private void toRequestNotice(final int type) {
        // A reply that comes after another tab was selected is dropped, so it cannot replace
        // that tab's list.
        final int tab = tab_title.getSelectedTabPosition();
        HqkOkHttpHelper.getWebDataByGet(HttpParmasUtil.GET.notice(type), new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void inHqkProgress(Object msg) {

            }

            @Override
            public void onHqkError(int code, Object msg) {
                if (tab != tab_title.getSelectedTabPosition()) return;
                // Clearing on error keeps the other tab's old entries from showing under this tab.
                noticeListAdapter.clear();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onHqkResponse(int code, Object obj) {
                System.out.println("type=" + type + ",toRequestNotice=" + obj);
                if (tab != tab_title.getSelectedTabPosition()) return;
                // A code of 0 means success: the whole body is parsed into GsonNotice and replaces
                // the list. Any other code shows the server's error text and leaves the list
                // unchanged.
                int re_code = DataUtil.getCode(obj.toString());
                if (re_code == 0) {
                    GsonNotice gsonNotice = new Gson().fromJson((String) obj, GsonNotice.class);
                    noticeListAdapter.clear();
                    noticeListAdapter.setList(gsonNotice.getData());
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(obj.toString()));
                }
                mXRefreshView.stopRefresh();
            }
        });
    }

    /**
     * Created in onFragmentCreate; read by the request callbacks and by onItemClick.
     */
    private NoticeListAdapter noticeListAdapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the notice detail screen with the adapter's entry at the tapped position.
        WatchNoticeActivity.startActivity(context, noticeListAdapter.getItem(position));
    }

}
