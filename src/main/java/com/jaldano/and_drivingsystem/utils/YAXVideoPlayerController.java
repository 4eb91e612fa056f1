package com.jaldano.and_drivingsystem.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * The app's controller over a {@link NiceVideoPlayer}: shows the title at the top, toggles full
 * screen when tapped, plays again on completion when loop play is on, and tells an
 * {@link OnVideoPlayModeChanged} listener every play state (7 = completed) and, once a second
 * while playing, the position and duration in milliseconds.
 */
public class YAXVideoPlayerController extends NiceVideoPlayerController {

    public interface OnVideoPlayModeChanged {
        void onPlayStateChanged(int playMode);

        void onPlayProgressChanged(long sec_cur, long duration);
    }

    private final TextView mTitle;
    private boolean mLoopPlay;
    private OnVideoPlayModeChanged mListener;

    public YAXVideoPlayerController(Context context) {
        super(context);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mTitle.setSingleLine(true);
        mTitle.setBackgroundColor(0x66000000);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad, pad, pad);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer == null) return;
                if (mNiceVideoPlayer.isFullScreen()) mNiceVideoPlayer.exitFullScreen();
                else mNiceVideoPlayer.enterFullScreen();
            }
        });
    }

    public void setLoopPlay(boolean loopPlay) {
        mLoopPlay = loopPlay;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnVideoPlayStateChanged(OnVideoPlayModeChanged listener) {
        mListener = listener;
    }

    public void pause() {
        if (mNiceVideoPlayer != null) mNiceVideoPlayer.pause();
    }

    public void restart() {
        if (mNiceVideoPlayer != null) mNiceVideoPlayer.restart();
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        if (mListener != null) mListener.onPlayStateChanged(playState);
        if (playState == NiceVideoPlayer.STATE_COMPLETED && mLoopPlay && mNiceVideoPlayer != null) {
            mNiceVideoPlayer.restart();
        }
    }

    @Override
    protected void updateProgress() {
        if (mListener == null || mNiceVideoPlayer == null) return;
        long duration = mNiceVideoPlayer.getDuration();
        // no report before the duration is known (listeners divide by it)
        if (duration <= 0) return;
        mListener.onPlayProgressChanged(mNiceVideoPlayer.getCurrentPosition(), duration);
    }
}
