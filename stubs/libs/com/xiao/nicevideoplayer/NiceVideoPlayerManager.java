/**
 * Stand-in for the video player library's NiceVideoPlayerManager (not served by any registry):
 * keeps the one current player, releases it on request and lets back leave full screen.
 */
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mCurrent;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) sInstance = new NiceVideoPlayerManager();
        return sInstance;
    }

    /** Makes the player current, releasing a different previous one. */
    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (mCurrent != player) {
            releaseNiceVideoPlayer();
            mCurrent = player;
        }
    }

    /** Releases the current player's MediaPlayer and forgets it. */
    public void releaseNiceVideoPlayer() {
        if (mCurrent != null) {
            NiceVideoPlayer player = mCurrent;
            mCurrent = null;
            player.release();
        }
    }

    /** true when back was used up: the current player was in full screen and left it. */
    public boolean onBackPressd() {
        if (mCurrent != null && mCurrent.isFullScreen()) {
            mCurrent.exitFullScreen();
            return true;
        }
        return false;
    }
}
