/*
 * Shows a web page whose address comes from the "url" string extra of the starting intent, under a
 * fixed title bar whose left icon closes the screen.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.view.MXWebView;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;

public class WebActivity extends AppCompatActivity {
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TitleLayout tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setLeftIconfinishActivity(this);
        tlTitle.setTitle("表格");
        // No default is applied, so a caller that omits the extra passes null to loadUrl.
        String url = getIntent().getStringExtra("url");
        MXWebView webview = (MXWebView) findViewById(R.id.webview);
        webview.loadUrl(url);
    }
}
