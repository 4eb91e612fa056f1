/*
 * Shows one study item, either as an HTML detail page with a three-minute countdown or as a video,
 * and puts two face checks between the item and its exam. A counter thread (text) or the player's
 * progress callback (video) triggers one face check at a random point near the middle. While auth
 * is AUTH_WAIT, progress is held; onActivityResult moves auth to AUTH_END and resumes. Once time
 * runs out or the video completes, isLookFinish unlocks the complete button, which asks for a
 * second face check and, on success, reports completion and opens the exam. mAuthFaceType tells
 * onActivityResult which of the two checks returned.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.hqk.okhttp.helper.HqkOkHttpHelper;
import com.xiao.nicevideoplayer.NiceTextureView;
import com.xiao.nicevideoplayer.NiceUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.entity.GsonStudy;
import com.jaldano.and_drivingsystem.ui.view.MXWebView;
import com.jaldano.and_drivingsystem.utils.DataUtil;
import com.jaldano.and_drivingsystem.utils.FaceAuthDialog;
import com.jaldano.and_drivingsystem.utils.HttpParmasUtil;
import com.jaldano.and_drivingsystem.utils.HttpUtil;
import com.jaldano.and_drivingsystem.utils.TipsUtils;
import com.jaldano.and_drivingsystem.utils.YAXVideoPlayerController;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * 描述：学习内容详情
 */

public class SfetyrDetailedtivity extends AppCompatActivity implements View.OnClickListener {
    private NiceVideoPlayer mNiceVideoPlayer;
    /**
     * Intent extra key under which startActivity stores the serializable study item that init
     * reads back.
     */
    public static String Sfetyr = "sfetyr";
    private Button complete;//完成学习按钮
    private YAXVideoPlayerController controller;
    GsonStudy.DataBean dataBean;
    /**
     * Milliseconds. sec_max is 3*60*1000 = 180000, so the text countdown lasts three minutes plus
     * any time spent waiting on the face check. The counter thread writes these values, and
     * setvale reads them on the UI thread.
     */
    volatile int sec_cur,sec_max = 3*60*1000;
    /**
     * Set by the counter thread or by the video-completed callback; setvale and onClick read it to
     * unlock the complete button.
     */
    private volatile boolean isLookFinish = false;// 是否已经完成了学习
    public static void startActivity(Context context, GsonStudy.DataBean dataBean) {
        context.startActivity(new Intent(context, SfetyrDetailedtivity.class)
                .putExtra(Sfetyr, dataBean));
    }
    /**
     * Starts without the extra, so init finds no item and the screen finishes at once.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SfetyrDetailedtivity.class));
    }
    /**
     * Mid-study face check state, which only moves AUTH_NONE to AUTH_WAIT to AUTH_END. Nothing
     * sets it back to AUTH_NONE after onCreate, so the mid check fires at most once per screen.
     */
    private volatile int auth;
    private int AUTH_NONE = 122;
    private int AUTH_WAIT = 222;
    private int AUTH_END = 322;
    /**
     * 3 means the mid-study check and 4 the final check. It is set just before each dialog opens
     * so onActivityResult knows which check returned.
     */
    int mAuthFaceType = 2;
    private boolean isAuthCenterSuccess;
    private boolean isHasVideo;
    /**
     * Set in onDestroy. The counter thread tests it on each pass and returns, so it stops within
     * about a second of the screen going away.
     */
    private volatile boolean isBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before any thread starts so the countdown label begins at the full 180 s.
        sec_cur = 0;
        setContentView(R.layout.acitivity_sfetyrdetailed);
        // init fills dataBean from the intent, so it must run before the null check below.
        init();
        mNiceVideoPlayer = findViewById(R.id.nice_video_player);
        if (dataBean==null){
            finish();
        }else{
            if (TextUtils.isEmpty(dataBean.getVideo())) {
                mNiceVideoPlayer.setVisibility(View.GONE);
                // 倒计时
                Random random = new Random();
                // Picks before or after the midpoint with even odds.
                boolean lowerThanCenter = (random.nextInt(100)%2==0);

                // With sec_max 180000 the spread is nextInt(36000), so centerVal falls between
                // 54001 and 90000 when lower, or between 90000 and 125999 when higher. The check
                // fires on the first tick at or past that point.
                final int centerVal = lowerThanCenter?(sec_max/2 - random.nextInt(Math.round(sec_max*0.2f))) : (sec_max/2 + random.nextInt(Math.round(sec_max*0.2f)));
                auth = AUTH_NONE;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each normal pass sleeps one second and then adds 1000 ms. Passes spent
                        // in AUTH_WAIT skip the increment, so the clock stays frozen until the
                        // face check succeeds.
                        while (sec_cur < sec_max) {
                            if (isBack) return;

                            if (sec_cur >= centerVal && auth == AUTH_NONE) {
                                auth = AUTH_WAIT;
                                // Only the dialog is posted to the UI thread; this thread keeps
                                // looping and sleeping until auth leaves AUTH_WAIT.
                                toAuthFaceCenter();
                            }

                            if (auth == AUTH_WAIT) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // The label belongs to the main thread, so the refresh is posted there
                            // instead of being run from the counter thread.
                            SfetyrDetailedtivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setvale();
                                }
                            });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sec_cur += 1000;
                        }
                        // Reached only when the countdown runs out; the early return on isBack
                        // skips it.
                        isLookFinish = true;
                        SfetyrDetailedtivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setvale();
                            }
                        });
                    }
                }).start();

            } else {
                // 加载视频
                auth = AUTH_NONE;
                isHasVideo = true;
                String mVideoUrl = dataBean.getVideo();
                mNiceVideoPlayer.setPlayerType(222);
                mNiceVideoPlayer.setUp(mVideoUrl, null);
                // Stores position 0 for this URL, so playback starts from the beginning rather
                // than from a saved point.
                NiceUtil.savePlayPosition(this, mVideoUrl, 0);
                controller = new YAXVideoPlayerController(this);
                controller.setTitle(dataBean.getTitle());
                mNiceVideoPlayer.setController(controller);

                controller.setOnVideoPlayStateChanged(new YAXVideoPlayerController.OnVideoPlayModeChanged() {
                    @Override
                    public void onPlayStateChanged(int playMode) {
                        switch (playMode) {
                            case NiceVideoPlayer.STATE_COMPLETED: // 视频播放完成
                                isLookFinish = true;
                                SfetyrDetailedtivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setvale();
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void onPlayProgressChanged(long sec_cur, long duration) {
                        Random random = new Random();
                        boolean lowerThanCenter = (random.nextInt(100)%2==0);

                        // The trigger point is drawn from the reported duration. For a 600000 ms
                        // video it lies within 300000 ms plus or minus up to 119999 ms.
                        final long centerVal = lowerThanCenter?(duration/2 - random.nextInt(Math.round(duration*0.2f))) : (duration/2 + random.nextInt(Math.round(duration*0.2f)));
                        if (sec_cur >= centerVal && auth == AUTH_NONE) {
                            auth = AUTH_WAIT;
                            // Pausing keeps the video from advancing while the face dialog is
                            // open; onActivityResult restarts it once the check succeeds.
                            controller.pause();
                            toAuthFaceCenter();
                        }
                    }
                });
            }
            // Paints the first button state; for a text item this shows the full 180 s.
            setvale();
        }
    }

    /**
     * 刷脸-学习过程
     */
    private void toAuthFaceCenter() {
        mAuthFaceType = 3;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FaceAuthDialog.authNow(SfetyrDetailedtivity.this,mAuthFaceType);
            }
        });

    }
    /**
     * 刷脸-完成学习
     */
    private void toAuthFaceEnd() {
        mAuthFaceType = 4;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FaceAuthDialog.authNow(SfetyrDetailedtivity.this,mAuthFaceType);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the face check's request code is handled here; results with other codes do not reach super.
        if (requestCode == FaceCheckerActivity.REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // Success on the mid check lets the counter thread resume, because auth leaves
                // AUTH_WAIT, and restarts any video. Success on the final check moves on to the
                // exam request.
                switch (mAuthFaceType) {
                    case 3: // 刷脸上课-中途 - 成功
                        auth = AUTH_END;
                        isAuthCenterSuccess = true;
                        if (isHasVideo && controller!=null) controller.restart();
                        break;
                    case 4:    // 刷脸上课-结束 - 成功
                        toRequestExam(dataBean.getId());//完成
                        break;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled check opens the same dialog again, so backing out does not skip
                // either check.
                switch (mAuthFaceType) {
                    case 3: // 刷脸上课-中途 - 失败
                        toAuthFaceCenter();
                        break;
                    case 4:    // 刷脸上课-结束 - 失败
                        toAuthFaceEnd();
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isHasVideo) {
            // While a mid check is pending, the video stays paused even after the user returns to
            // the screen.
            if (auth != AUTH_WAIT) mNiceVideoPlayer.start();
            try {
                // The player keeps its texture view in a private field, which is read by
                // reflection. If that lookup fails, the exception is printed and the rotation is
                // left alone.
                Field mTextureViewField = NiceVideoPlayer.class.getDeclaredField("mTextureView");
                mTextureViewField.setAccessible(true);
                final NiceTextureView mTextureView = (NiceTextureView) mTextureViewField.get(mNiceVideoPlayer);
                mTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Half a second after each layout change, the rotation is reset to 0,
                        // overriding any rotation set during that layout.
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
        // Releases the player held by the manager each time the screen stops.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {

        // Lets the player manager take the back press first; the activity closes only when the
        // manager returns false.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isBack = true;
    }
    private void init() {
        // A missing extra leaves dataBean null, so getDetail throws and the screen finishes before
        // any view is wired. onCreate then sees the null and finishes as well.
        dataBean = (GsonStudy.DataBean) getIntent().getSerializableExtra(Sfetyr);
        String detail = "";
        try {
            detail = dataBean.getDetail();
        }catch (Exception e){
            finish();
            return;
        }
        complete = (Button)findViewById(R.id.complete);
        View ivTitleLeftIconButton = findViewById(R.id.ivTitleLeftIconButton);
        complete.setOnClickListener(this);
        ivTitleLeftIconButton.setOnClickListener(this);
        MXWebView webview = (MXWebView) findViewById(R.id.webview);
        // The detail value is loaded into the web view as a URL.
        webview.loadUrl(detail);
    }
    private void setvale(){
        String btn_text = String.format("还未完成学习");

        // Text items show the seconds left: at sec_cur 60000 this gives (180000 - 60000) / 1000 =
        // 120. Video items show no count.
        if (!isHasVideo) btn_text = String.format("还未完成学习(%ds)", (sec_max - sec_cur) / 1000);

        complete.setBackgroundColor(isLookFinish ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.hui));
        complete.setText(isLookFinish ? ("已完成学习") : (btn_text));
        complete.setText(isLookFinish ?  ("已完成学习") : (btn_text));
        complete.setBackgroundColor(isLookFinish?getResources().getColor(R.color.colorPrimaryDark):getResources().getColor(R.color.hui));
        if (isLookFinish) complete.setTextColor(Color.WHITE);
    }

    /**
     * 请求考试・or・考试准备
     */
    private void toRequestExam(final int study_id) {
        // 已完成过学习，直接进入考试
        if (dataBean.getIs_finished() == 1) {
            ExamActivity.startActivity(this, dataBean.getId(),"study_id");
            finish();
        } else {
            // Otherwise the server is told that study_id is finished, and only a response code of
            // 0 leads on to the exam.
            HqkOkHttpHelper.getWebDataByPost(HttpUtil.studyfinish, new HqkOkHttpHelper.HqkOkHttpListener() {
                @Override
                public void onHqkResponse(int FunctionCode, Object ResultString) {
                    int resultcode = DataUtil.getCode(ResultString.toString());
                    // Code 0 means the server accepted completion. The local flag is updated so a
                    // repeat visit skips the request. Network errors leave the screen as it is,
                    // with a notice.
                    if (resultcode==0){
                        TipsUtils.toast("完成学习");

                        dataBean.setIs_finished(1);
                        ExamActivity.startActivity(SfetyrDetailedtivity.this, dataBean.getId(),"study_id");
                        finish();
                    }else {
                        TipsUtils.toast(DataUtil.getErrorCMsg(ResultString.toString()));
                    }
                }

                @Override
                public void onHqkError(int FunctionCode, Object ErrorString) {
                    TipsUtils.toast("网络连接失败,请检查网络设置!");
                }

                @Override
                public void inHqkProgress(Object progress) {

                }
            }, HttpParmasUtil.POST.studyfinish(study_id));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                // Until the study time runs out or the video completes, the button only shows a
                // notice.
                if (!isLookFinish) {
                    TipsUtils.toast("请先阅读完本文或视频");
                } else {
                    // 学习完了继续刷脸，结束学习，去考试
                    toAuthFaceEnd();
                }
                break;
            case R.id.ivTitleLeftIconButton:
                finish();
                break;
            default:
                break;
        }
    }
}
