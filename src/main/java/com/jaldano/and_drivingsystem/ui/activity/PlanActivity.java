/*
 * Runs one study session for a plan item: it shows the item's text and optional looping video,
 * counts study time on a background thread, and submits the minutes to the server after face
 * checks. The static launcher stores the item, and onCreate starts a once-per-second timer that
 * does not count while a face check is pending. After five counted minutes the timer pauses the
 * video and opens a mid-session check. onActivityResult routes each check's outcome by
 * mAuthFaceType: a passed mid check resumes counting and video, a passed end check posts the
 * minutes, and a cancelled check reopens the same check.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.xiao.nicevideoplayer.NiceTextureView;
import com.xiao.nicevideoplayer.NiceUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.jaldano.and_drivingsystem.App;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonPlanList;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.FaceAuthDialog;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;
import com.jaldano.and_drivingsystem.utils.YAXVideoPlayerController;

import java.lang.reflect.Field;
import java.util.Locale;

public class PlanActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 112;
    /**
     * Set by startActivity just before launch, because the item reaches the activity through this
     * static field rather than the Intent; it outlives the activity, and each launch replaces it.
     */
    private static GsonPlanList.DataBean item;
    private boolean isHasVideo;
    private NiceVideoPlayer mNiceVideoPlayer;
    private YAXVideoPlayerController controller;

    /**
     * Moves from AUTH_NONE to AUTH_WAIT (check shown, timer frozen) to AUTH_END (check passed,
     * counting resumes with no further prompt); the three values only need to be distinct. It is
     * volatile because the timer thread and the UI thread both read and write it.
     */
    private volatile int auth;
    private int AUTH_NONE = 122;

    private int AUTH_WAIT = 222;

    private int AUTH_END = 322;

    private long startTime;

    /**
     * Counted study time in milliseconds, advanced only by the timer thread. sec_max is 86,400,000
     * ms (24 hours) and ends the loop; sec_min is 300,000 ms (5 minutes) and triggers the mid
     * check.
     */
    volatile int sec_cur;
    int sec_max = 24 * 3600 * 1000;
    int sec_min = 5 * 60 * 1000;
    private int learn_mins;
    private Button complete;

    /**
     * Set in onDestroy so the timer thread's loop exits.
     */
    private volatile boolean isBack;
    /**
     * Records which check is open, so onActivityResult can tell them apart: 12 during study, 13
     * before submitting.
     */
    int mAuthFaceType = 11;

    public static void startActivity(Activity context, GsonPlanList.DataBean item) {
        PlanActivity.item = item;
        Intent intent = new Intent(context, PlanActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_plan);

        // Runs before the null check on item, which is why init guards against a null item itself.
        init();

        mNiceVideoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        if (item == null) {
            finish();
            return;
        }

        if (TextUtils.isEmpty(item.getVideo())) {
            mNiceVideoPlayer
                    .setVisibility(View.GONE);
        } else {
            isHasVideo = true;
            String mVideoUrl = item.getVideo();
            mNiceVideoPlayer.setPlayerType(222);
            mNiceVideoPlayer.setUp(mVideoUrl, null);
            // Resets the saved position for this URL to 0, so each session plays the video from
            // its start.
            NiceUtil.savePlayPosition(this, mVideoUrl,0);

            controller = new YAXVideoPlayerController(this);
            controller.setLoopPlay(true);
            controller.setTitle(item.getTitle());
            mNiceVideoPlayer.setController(controller);
            controller.setOnVideoPlayStateChanged(new YAXVideoPlayerController.OnVideoPlayModeChanged() {
                @Override
                public void onPlayStateChanged(int playMode) {

                }

                @Override
                public void onPlayProgressChanged(long sec_cur, long duration) {
                }
            });
        }
        startTime = System.currentTimeMillis();
        auth = AUTH_NONE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops until 24 hours are counted or the activity is destroyed; every pass sleeps
                // one second.
                while (sec_cur< sec_max&&!isBack) {
                    // after the minimum study time, pause and ask for a face check once
                    if (sec_cur >= sec_min) {

                        // Because auth never returns to AUTH_NONE, the mid check is opened at most
                        // once per session.
                        if (auth == AUTH_NONE) {
                            auth = AUTH_WAIT;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (controller != null) {
                                        controller.pause();
                                    }
                                }
                            });

                            toAuthFaceCenter();
                        }

                    }
                    // While a check is pending, the thread sleeps without adding time. For
                    // example, a check opened at 300,000 ms and answered 40 seconds later leaves
                    // sec_cur at 300,000.
                    if (auth == AUTH_WAIT) {
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sec_cur += 1000;
                    }

                }


            }
        }).start();
        setvale();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isHasVideo) {
            // Keeps the video paused behind a pending mid check instead of resuming it when the
            // activity returns to the foreground.
            if (auth != AUTH_WAIT)
                mNiceVideoPlayer.start();

            try {
                // Reads the player's private texture view by reflection; any failure is caught and
                // printed, and the video keeps playing untouched.
                Field mTextureViewField = NiceVideoPlayer.class.
                        getDeclaredField("mTextureView");
                mTextureViewField.setAccessible(true);
                final NiceTextureView mTextureView =
                        (NiceTextureView) mTextureViewField.get(mNiceVideoPlayer);
                mTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Resets the texture view's rotation to 0 half a second after each layout
                        // change of that view.
                        mTextureView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTextureView.setRotation(0);
                            }
                        }, 500);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isHasVideo) {
            // Releases the current player through the shared manager whenever the activity leaves
            // the screen.
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        if (isHasVideo) {
            // If the player manager reports that it handled the back press, nothing else happens.
            if (NiceVideoPlayerManager.instance().onBackPressd())
                return;
        }
        // 360,000 ms is five minutes plus one. At that point or later, back goes to the submit
        // dialog. Before it, the user must confirm quitting, and the time is not submitted.
        if (sec_cur >= sec_min + 60 * 1000)
            onClick(complete);
        else
            new AlertDialog.Builder(this).setCancelable(true).setTitle("警告").setMessage("您的学习时长太短,如果仍然要退出,则此次学习时长将作废")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton("继续学习", null).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isBack = true;

    }

    private void init() {
        complete = (Button) findViewById(R.id.complete);
        View ivTitleLeftIconButton = findViewById(R.id.ivTitleLeftIconButton);
        complete.setOnClickListener(this);
        ivTitleLeftIconButton.setOnClickListener(this);

        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        if (item != null) {
            tvContent.setText(item.getContent());
        }

    }

    private void setvale() {
        complete.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        complete.setText("提交学习时间");
        complete.setTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete :
                // Integer division rounds down: 359,000 ms gives 5 minutes. The result is kept in
                // a field because the request is sent later, after the end check returns.
                learn_mins = (sec_cur == 0 ? 1 : sec_cur) / (60 * 1000);
                new AlertDialog.Builder(this).setCancelable(true).setTitle("警告").setMessage(String.format(Locale.CHINESE, "您的学习时长为%d分钟,是否退出当前学习?", learn_mins))
                        .setNegativeButton("提交并退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Submitting first requires the end face check; the request itself
                                // goes out from onActivityResult once that check passes.
                                toAuthFaceEnd();
                            }
                        }).setPositiveButton("继续学习", null).show();
                break;
            case R.id.ivTitleLeftIconButton:
                onBackPressed();
                break;
        }
    }
    private void toAuthFaceCenter() {
        mAuthFaceType = 12; // face check during study
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FaceAuthDialog.authNow(PlanActivity.this, mAuthFaceType);
            }
        });

    }

    private void toAuthFaceEnd() {
        mAuthFaceType = 13;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FaceAuthDialog.authNow(PlanActivity.this, mAuthFaceType);
            }
        });

    }

    /**
     * FaceCheckerActivity.REQUEST_CODE is the face check's result. mAuthFaceType tells which
     * check returned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FaceCheckerActivity.REQUEST_CODE) {
            if (RESULT_OK == resultCode) {
                switch (mAuthFaceType) {
                    case 12:
                        // Setting AUTH_END lets the timer count again, and the paused video
                        // restarts.
                        auth = AUTH_END;
                        if (isHasVideo&&controller!=null) {
                            controller.restart();
                        }
                        break;
                    case 13:
                        // Sends the plan id, the minutes computed in onClick, and the face verify
                        // ids held by the App instance.
                        toRequestPlanTime(item.getId(), learn_mins, App.INSTANCE.getFaceVerifyIds());
                        break;
                }
            } else if (resultCode == RESULT_CANCELED) {
                switch (mAuthFaceType) {
                    case 12:
                        // A cancelled check is reopened at once, so the session cannot go on
                        // without passing it. For the mid check, the timer stays frozen meanwhile.
                        toAuthFaceCenter();
                        break;
                    case 13:
                        toAuthFaceEnd();
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void toRequestPlanTime(int plan_id, int mins, String face_verify_ids) {
        HqkOkHttpHelper.getWebDataByPost(HttpUtil.planRecord, new HqkOkHttpHelper.HqkOkHttpListener() {
            @Override
            public void onHqkError(int position, Object arg1) {
                // A network failure only shows a toast; the activity stays open, so the user can
                // submit again.
                TipsUtils.toast("网络连接失败,请检查网络设置!");
            }

            @Override
            public void onHqkResponse(int position, Object arg1) {
                // Code 0 means success: RESULT_OK goes back to the caller that launched with
                // REQUEST_CODE, and the activity closes. Any other code shows the server's message
                // and keeps the session open.
                int code = DataUtil.getCode(arg1.toString());
                if (code == 0) {
                    TipsUtils.toast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    TipsUtils.toast(DataUtil.getErrorCMsg(arg1.toString()));
                }
            }

            @Override
            public void inHqkProgress(Object arg1) {

            }
        }, HttpParmasUtil.POST.planRecord(plan_id, mins, face_verify_ids));
    }
}
