/*
 * Shows an About screen with a title bar whose left icon closes the activity. Below it, a list
 * shows two label/value rows through AboutAdapter: the app name from string resources and the
 * version name from the package manager. Other screens open it through startActivity.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.adapter.AboutAdapter;
import com.jaldano.and_drivingsystem.ui.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：关于我们. Lists the app's name and version.
 */
public class AboutActivity extends Activity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleLayout tlTitle = (TitleLayout) findViewById(R.id.tlTitle);
        tlTitle.setLeftIconfinishActivity(this);
        tlTitle.setTitle("关于我们");

        // Starts as empty, so the version row still shows, blank, if the package lookup fails.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"应用名称", getString(R.string.app_name)});
        rows.add(new String[]{"版本号", versionName});
        AboutAdapter aboutAdapter = new AboutAdapter(this);
        // setList triggers a redraw itself, so filling the adapter before attaching it to the
        // ListView is fine.
        aboutAdapter.setList(rows);
        ((ListView) findViewById(R.id.aboutlist)).setAdapter(aboutAdapter);
    }
}
