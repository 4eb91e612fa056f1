/*
 * Drives a video player's on-screen controls from a MediaPlayer that it is given. It binds to
 * views inside a layout, forwards play, rewind and full-screen clicks to a listener, and polls the
 * player once a second to show elapsed and total time. with() must be called first, and the
 * SHOW_PROGRESS message keeps rescheduling itself until stop() clears it. setLoading arms a
 * 60-second timeout, which a progress tick during playback cancels; if the timeout fires, a
 * non-cancelable dialog reports the failed connection.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldano.and_drivingsystem.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoControl implements View.OnClickListener {

    /**
     * Set through setOnButtonClickListener; while it is null, button clicks do nothing.
     */
    OnButtonClickListener onButtonClickListener;
    /**
     * 播放暂停播放
     **/
    private ImageView videoplay;
    /**
     * 后退
     **/
    private ImageView videorewind;
    /**
     * 时间
     **/
    private TextView videotime;
    /**
     * 全屏
     **/
    private ImageView videoexpands;

    /**
     * 加载的进度条
     **/
    private ProgressBar pgLoad;
    /**
     * 播放的位置
     **/
    private int position;
    /**
     * Optional; on each tick while playing, it receives the position and duration in milliseconds.
     */
    private OnProgressUpdateListener onProgressUpdateListener;
    private ImageView ivPreview;

    /**
     * Message codes for the handler: one for the once-a-second progress tick and one for the
     * loading timeout.
     */
    private static final int SHOW_PROGRESS = 11;
    private static final int SET_LOAD_TIME_OUT = 12;

    /**
     * Shared by every stringForTime call; the formatter writes into this builder.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private MediaPlayer mp;

    /**
     * Must be called before the other methods, because it finds the views and creates the
     * formatter they use. It also starts the one-second polling loop, which stop() ends.
     */
    public void with(View view, MediaPlayer mp) {
        this.mp = mp;
        ivPreview = (ImageView) view.findViewById(R.id.ivPreview);
        videoplay = (ImageView) view.findViewById(R.id.videoplay);
        videorewind = (ImageView) view.findViewById(R.id.videorewind);
        videotime = (TextView) view.findViewById(R.id.videotime);
        videoexpands = (ImageView) view.findViewById(R.id.videoexpands);
        pgLoad = (ProgressBar) view.findViewById(R.id.pgLoad);

        // The preview image also gets this listener, but onClick forwards only the three button
        // ids.
        ivPreview.setOnClickListener(this);
        videoplay.setOnClickListener(this);
        videorewind.setOnClickListener(this);
        videoexpands.setOnClickListener(this);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Removing the message first keeps repeated with() calls from starting a second loop.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }

    /**
     * Ends the polling loop and the loading timeout, for a player that is released.
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setPreviewBitmap(Bitmap bm) {
        ivPreview.setImageBitmap(bm);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            pgLoad.setVisibility(View.VISIBLE);

            mHandler.removeMessages(SET_LOAD_TIME_OUT);
            // Each call with true restarts the 60-second window.
            mHandler.sendEmptyMessageDelayed(SET_LOAD_TIME_OUT, 60 * 1000);
        } else {
            pgLoad.setVisibility(View.GONE);

            mHandler.removeMessages(SET_LOAD_TIME_OUT);
        }

    }

    public void setPlay(final boolean play) {
        // Posted to the handler, so the icon always changes on the handler's thread, even when
        // this is called from another thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (play) {
                    videoplay.setImageResource(R.mipmap.ic_video_pause);
                } else {
                    videoplay.setImageResource(R.mipmap.ic_video_play);
                }
            }
        });
    }

    public void setPlayDoneText() {
        try {
            // Shows the total duration on both sides, for example 01:05/01:05. Any failure from
            // the player is only printed.
            String time = stringForTime(mp.getDuration());
            videotime.setText(time + "/" + time);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void updateProgress() {
        boolean playing;
        try {
            if (mp == null) {
                return;
            }
            // isPlaying can throw when the player is in a wrong state, so any exception quietly
            // ends this tick, and the loop still goes on.
            if (mp.isPlaying()) {
                playing = true;
            } else {
                playing = false;
            }
        } catch (Exception e) {
            return;
        }

        if (playing) {
            if (videotime != null) {
                try {
                    // position keeps the last value read while playing. A successful tick also
                    // calls setLoading(false), which hides the spinner and cancels the loading
                    // timeout.
                    position = mp.getCurrentPosition();
                    int duration = mp.getDuration();
                    videotime.setText(stringForTime(position) + "/" + stringForTime(duration));
                    if (onProgressUpdateListener != null) {
                        onProgressUpdateListener.onProgressUpdate(position, duration);
                    }
                    //正在播放,隐藏加载并取消超时提示
                    setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 转换时间
     */
    private String stringForTime(int timeMs) {
        // Integer division drops the milliseconds, and hours appear only when non-zero. For
        // example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as 1:02:05, while
        // 65000 ms is shown as 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Clears the text from the previous call, because the formatter appends to the shared
        // builder.
        mFormatBuilder.setLength(0);

        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * this object, and that thread must have one.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    updateProgress();
                    // Rescheduled after each tick, so the loop keeps running until stop() removes
                    // the message.
                    mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
                    break;
                case SET_LOAD_TIME_OUT:
                    // The dialog uses the spinner's context, so it needs the views bound by
                    // with(). Its only button just closes it.
                    new AlertDialog.Builder(pgLoad.getContext()).setCancelable(false).setTitle("温馨提示").setMessage("网络连接失败,无法显示视频. 您的手机网络比较差,请在较好的网络下(比如3G/4G或WIFI) 再重新进行重新进入该页面进行学习").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (onButtonClickListener != null) {
            switch (v.getId()) {
                case R.id.videoplay://暂停或播放
                    onButtonClickListener.videoPlayAndPause((ImageView) v);
                    break;
                case R.id.videorewind://后退
                    onButtonClickListener.videoRewind((ImageView) v);
                    break;
                case R.id.videoexpands://全屏
                    onButtonClickListener.videoExpands((ImageView) v);
                    break;
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Each method receives the clicked button view.
     */
    public interface OnButtonClickListener {
        void videoPlayAndPause(ImageView v);//视频播放暂停

        void videoRewind(ImageView v);//视频后退

        void videoExpands(ImageView v);//全屏显示
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener onProgressUpdateListener) {
        this.onProgressUpdateListener = onProgressUpdateListener;
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int position, int max);
    }
}
