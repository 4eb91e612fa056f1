/*
 * A MediaPlayer subclass that plays a uri on a SurfaceView and keeps a VideoControl overlay in
 * step with its play state. It is built on a view containing videoview, videoControl and
 * videoControlBar. setUpSurfaceView then sets the data source and registers surface callbacks.
 * When the surface is created it starts async preparation. onPrepared then fits the video to the
 * display, sizes the layouts and sets isPrepare, which start waits for. Destroying the surface
 * stops and releases the player.
 */
package com.jaldano.and_drivingsystem.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.ui.activity.VideoActivity;
import com.jaldano.and_drivingsystem.ui.view.VideoControl;

public class VideoUtil extends MediaPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
    /**
     * Static, so it is shared by all instances; start() with no argument seeks to it, and only
     * values above 0 cause a seek.
     */
    public static int LAST_SEEK = -1;
    private final VideoControl control = new VideoControl();
    private final RelativeLayout videoControl;
    private final LinearLayout videoControlBar;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private int vWidth, vHeight;
    /**
     * volatile because the waiting thread in start(int) polls it while onPrepared sets it.
     */
    volatile boolean isPrepare;//判断是否准备好
    private Display currDisplay;

    public VideoUtil(View view) {
        // The control is given this player before the surface view is looked up.
        control.with(view, this);
        surfaceView = (SurfaceView) view.findViewById(R.id.videoview);
        videoControl = (RelativeLayout) view.findViewById(R.id.videoControl);
        videoControlBar = (LinearLayout) view.findViewById(R.id.videoControlBar);
    }

    public VideoControl getVideoControl() {
        return control;
    }

    public VideoUtil setUpSurfaceView(final Activity activity, final Uri uri) {
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setOnPreparedListener(this);
        try {
            setDataSource(activity, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPrepared reads this display, so setUpSurfaceView must run before preparation
        // completes.
        currDisplay = activity.getWindowManager().getDefaultDisplay();
        control.setOnButtonClickListener(new VideoControl.OnButtonClickListener() {
            @Override
            public void videoRewind(ImageView imgRepaly) {
                int pos = getCurrentPosition();
                // Rewinds 5 seconds; at 3000 ms pos becomes -2000 and no seek happens at all,
                // rather than seeking to 0.
                pos = pos - 5000;
                if (pos >= 0)
                    seekTo(pos);
            }

            @Override
            public void videoExpands(ImageView imgSize) {
                // In landscape this button leaves through a back press; in portrait it opens
                // VideoActivity at the current position with the same uri.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.onBackPressed();
                } else {
                    int currentPosition = getCurrentPosition();
                    VideoActivity.startActivity(activity, currentPosition, uri);
                }
            }

            @Override
            public void videoPlayAndPause(ImageView imgPlay) {
                try {
                    // pause() and start() resolve to the overrides below, which also update the
                    // control.
                    if (isPlaying()) {
                        pause();
                        control.setPlay(false);
                    } else {
                        start();
                        control.setPlay(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return this;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is released below, so its control's loop and loading timeout end with it.
        control.stop();
        try {
            // The overridden stop also resets the play button; after release this player cannot be
            // used again.
            stop();
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {// SurfaceView创建后，加载视频
        try {
            setDisplay(holder);
            // Preparation runs only once; it completes in onPrepared.
            if (!isPrepare) {
                prepareAsync();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //加载时不可见
        videoControlBar.setVisibility(View.GONE);
        if (videoControl.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the control overlay shrinks to 1x1 while loading; onPrepared resizes
            // it.
            videoControl.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        }

        /**
         * 当前状态=加载中
         * */
        control.setLoading(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        vWidth = getVideoWidth();
        vHeight = getVideoHeight();
        // Example: a 1920x1080 video on a 1080x1920 portrait display gives ratios 1.778 and
        // 0.5625. The larger one wins, so the video becomes 1080x608 and fits both sides with its
        // aspect ratio kept.
        float wRatio = (float) vWidth / (float) currDisplay.getWidth(); //计算放缩比例
        float hRatio = (float) vHeight / (float) currDisplay.getHeight();//计算缩放比例
        float ratio = Math.max(wRatio, hRatio);//取最大的比例值
        vWidth = (int) Math.ceil((float) vWidth / ratio);
        vHeight = (int) Math.ceil((float) vHeight / ratio);
        isPrepare = true;
        //根据是否横屏改变布局
        if (videoControl.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A landscape overlay fills the whole display; a portrait one matches the scaled video
            // size.
            videoControl.setLayoutParams(new RelativeLayout.LayoutParams(currDisplay.getWidth(), currDisplay.getHeight()));
        } else {
            videoControl.setLayoutParams(new RelativeLayout.LayoutParams(vWidth, vHeight));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(vWidth, vHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);
        // 显示控制条
        videoControlBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        control.setPlay(false);
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        control.setPlay(false);
    }

    /**
     * Calls the base stop directly, so the control is not updated; failures such as an already
     * released player are ignored.
     */
    public void close() {
        try {
            super.stop();
            super.release();
        } catch (Exception e) {

        }
    }

    @Override
    public void start() {
        start(LAST_SEEK);
    }

    /**
     * When prepared, it starts and then seeks if seekTo is above 0. Otherwise a background thread
     * polls every second until isPrepare is true, then does the same, and this call returns at
     * once.
     */
    public void start(final int seekTo) {
        try {
            if (isPrepare) {
                super.start();
                if (seekTo > 0) {
                    super.seekTo(seekTo);
                }
                control.setPlay(true);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!isPrepare) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Calls MediaPlayer's start directly; calling this class's start()
                            // would route back into start(LAST_SEEK).
                            VideoUtil.super.start();
                            if (seekTo > 0) {
                                VideoUtil.super.seekTo(seekTo);
                            }
                            control.setPlay(true);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



}
