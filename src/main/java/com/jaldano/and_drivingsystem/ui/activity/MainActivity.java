/*
 * Hosts five tab fragments, created once in onCreate, and switches between them with one
 * FragmentTransaction per change. Each switch hides the current fragment and shows the chosen one,
 * or adds it to fl_content the first time. Because fragments are hidden rather than replaced, they
 * keep their state between switches. current holds the shown index and is -1 before the first
 * switch. A push payload in the starting intent opens its notice, and activity results go to the
 * first tab's fragment.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.Gson;
import com.jaldano.and_drivingsystem.JPushReceiver;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonNotice;
import com.jaldano.and_drivingsystem.ui.fragment.Tab1Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab2Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab3Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab4Fragment;
import com.jaldano.and_drivingsystem.ui.fragment.Tab5Fragment;

/**
 * 描述：主页. Shows one of the five tabs at a time; a tab's fragment is added the first time it is
 * chosen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int[] TAB_IDS = {R.id.btnTab1, R.id.btnTab2, R.id.btnTab3, R.id.btnTab4, R.id.btnTab5};
    private Fragment[] fragments;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments = new Fragment[]{Tab1Fragment.newInstance(), Tab2Fragment.newInstance(),
                Tab3Fragment.newInstance(), Tab4Fragment.newInstance(), Tab5Fragment.newInstance()};
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Must run after the fragments and listeners exist. With current at -1, nothing is hidden
        // and tab 0 is added.
        switchTab(0);

        // 极光推送的通知: open the notice it carries
        String mJPushJson = getIntent().getStringExtra(JPushReceiver.KEY_JPUSHJSON);
        if (mJPushJson != null) {
            // The payload is parsed straight into GsonNotice.Notice, so it must use that class's
            // JSON keys.
            WatchNoticeActivity.startActivity(this, new Gson().fromJson(mJPushJson, GsonNotice.Notice.class));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                switchTab(i);
            }
        }
    }

    private void switchTab(int index) {
        // Choosing the tab that is already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_content, fragments[index]);
        }
        // commitNow applies the change at once, so isAdded is already accurate on the next switch.
        transaction.commitNow();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Only the chosen tab's button is marked selected; the other four are cleared.
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        current = index;
    }

    /**
     * The face check (33) and the plan screen (112) are started for Tab1Fragment through this
     * activity, so their results are handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the first tab's fragment, whatever its request code.
        fragments[0].onActivityResult(requestCode, resultCode, data);
    }
}
