/**
 * Stand-in for the video player library's NiceVideoPlayerController (not served by any registry):
 * the base of a controller view laid over NiceVideoPlayer. It hears every play state and has a
 * once-a-second progress timer on the main looper that the player starts and stops.
 */
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    protected NiceVideoPlayer mNiceVideoPlayer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // next tick first, so a pause from inside updateProgress() can cancel it
            mHandler.postDelayed(this, 1000);
            updateProgress();
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** Called by the player on every state change (NiceVideoPlayer.STATE_*). */
    protected abstract void onPlayStateChanged(int playState);

    /** Called once a second while the progress timer runs. */
    protected abstract void updateProgress();

    protected void startUpdateProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
        mHandler.postDelayed(mProgressTask, 1000);
    }

    protected void cancelUpdateProgressTimer() {
        mHandler.removeCallbacks(mProgressTask);
    }
}
