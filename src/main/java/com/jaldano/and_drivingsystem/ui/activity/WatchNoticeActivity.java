/*
 * Shows a notice's linked page in a web view and, for notices of type 0, offers a button to mark
 * the notice as studied. The notice is handed over through a static field set by startActivity
 * rather than through the intent, so the screen closes at once when that field is empty. The web
 * view stays hidden until half a second after the page finishes loading, and then it replaces the
 * loading indicator. The read button posts the notice id to the server, and update() repaints the
 * button from the notice's read flag after every reply.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.ui.view.MXWebView;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;

public class WatchNoticeActivity extends AppCompatActivity {

    /**
     * Shared by every instance; startActivity must set it before the activity is created.
     */
    private static GsonNotice.Notice notice;
    private MXWebView webview;
    private Button btnIsRead;

    public static void startActivity(Context context, GsonNotice.Notice notice) {
        WatchNoticeActivity.notice = notice;
        context.startActivity(new Intent(context, WatchNoticeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_notice);
        if (notice == null) {
            finish();
            return;
        }

        TitleLayout tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setTitle(notice.getTitleX());
        tlTitle.setLeftIconfinishActivity(this);


        btnIsRead = (Button) findViewById(R.id.btnIsRead);
        webview = (MXWebView) findViewById(R.id.webview);
        String url = notice.getLink();

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 设置webview是否支持页面放大缩小
        settings.setDisplayZoomControls(false); // 不显示缩放按钮
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setBuiltInZoomControls(false); // 不显示webview缩放按钮

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//自适应手机
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 注入js方法：页面只有一个链接且没有段落时自动点击该链接
                String js = "javascript:function intoLink() {\n" +
                        "\tvar eles = document.getElementsByTagName('a');\n" +
                        "\tvar eles_p = document.getElementsByTagName('p');\n" +
                        "\tif( eles.length ==1&&eles_p.length==0){\n" +
                        "\t eles[0].click();\n" +
                        "\t}else{\n" +
                        "\n" +
                        "\t}\n" +
                        "}";
                view.loadUrl(js);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Called only once the page has loaded, so the function defined in onPageStarted
                // sees the finished page's links and paragraphs.
                view.loadUrl("javascript:intoLink();"); //调用注入的js方法
                // 稍微延迟后显示页面
                webview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webview.setVisibility(View.VISIBLE);
                        findViewById(R.id.pgLoad).setVisibility(View.GONE);
                    }
                }, 500);
            }

            // Links clicked inside the page open in this same view, because the URL is loaded here
            // and true is returned.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


        });

        webview.loadUrl(url);
        // The view stays hidden while the page loads; the delayed task in onPageFinished makes it
        // visible again.
        webview.setVisibility(View.INVISIBLE);

        update();
        // The click listener is attached only when the notice was unread as this screen opened. A
        // notice that is already read gets a button that shows its state but has no listener set
        // here.
        if (!notice.isRead()) {
            btnIsRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HqkOkHttpHelper.getWebDataByPost(HttpUtil.setread, new HqkOkHttpHelper.HqkOkHttpListener() {

                        @Override
                        public void inHqkProgress(Object o) {

                        }

                        @Override
                        public void onHqkResponse(int i, Object o) {

                            // A zero code marks the notice read and any other code sets it back to
                            // unread. A network error leaves the flag as it was. Each outcome is
                            // followed by a repaint.
                            int code = DataUtil.getCode(o.toString());
                            if (code == 0) {
                                notice.setRead(true);
                            } else {
                                notice.setRead(false);
                            }
                            update();
                        }

                        @Override
                        public void onHqkError(int i, Object o) {
                            update();

                        }
                    }, HttpParmasUtil.POST.setRead(notice.getId()));
                }
            });
        }
        // Only type 0 notices show the button; every other type hides it.
        if (notice.getType() == 0) {
            btnIsRead.setVisibility(View.VISIBLE);
        } else {
            btnIsRead.setVisibility(View.GONE);
        }


    }

    /**
     * Mirrors notice.isRead() onto the button: the primary dark color when read and the grey color
     * otherwise, with the text switched to match.
     */
    private void update() {
        btnIsRead.setBackgroundColor(notice.isRead() ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.hui));
        btnIsRead.setText(notice.isRead() ? "已学习" : "确认学习");
    }
}
