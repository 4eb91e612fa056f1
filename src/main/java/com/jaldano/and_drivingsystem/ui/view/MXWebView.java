/*
 * A WebView that enables JavaScript and file access and keeps all link navigation inside the same
 * view. It also adds an indeterminate progress bar as a child, which callers show or hide through
 * setShowLoding. Every constructor runs init, which sets these up and schedules the bar to be
 * centred once the view has a size.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MXWebView extends WebView {

    /**
     * 主线程Handler，用于在布局完成后调整进度条位置
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    private ProgressBar progressBar;

    public MXWebView(Context context) {
        super(context);
        init();
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//支持JS，这是最常用的
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setBuiltInZoomControls(false);// 不显示缩放按钮

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link in this same view and returns true, so navigation is
                // never handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

        if (progressBar == null) {
            //进度条
            progressBar = new ProgressBar(getContext());
            addView(progressBar);
        }
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // The two nested posts delay centring until layout has run, because getWidth and getHeight
        // return 0 before then. For example, a 1080-pixel-wide view and a 100-pixel bar give x =
        // 540 - 50 = 490. The position is computed only once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setX(MXWebView.this.getWidth() / 2 - progressBar.getWidth() / 2);
                        progressBar.setY(MXWebView.this.getHeight() / 2 - progressBar.getHeight() / 2);
                    }
                });
            }
        });
    }

    /**
     * Does nothing if the bar does not exist. Otherwise true shows it, and false removes it from
     * layout with GONE.
     */
    public void setShowLoding(boolean bool) {
        if (progressBar != null) {
            if (bool) {
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
        }
    }

}
