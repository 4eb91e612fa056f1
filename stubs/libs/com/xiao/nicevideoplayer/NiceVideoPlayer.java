/**
 * Stand-in for the video player library's NiceVideoPlayer (not served by any registry): a
 * FrameLayout that plays a url with android.media.MediaPlayer into a NiceTextureView, reports its
 * state (STATE_*) to a NiceVideoPlayerController and can move itself into full screen.
 * start() prepares at once; the Surface is attached whenever the TextureView provides one.
 */
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    private static final String TAG = "NiceVideoPlayer";

    private final Context mContext;
    private final FrameLayout mContainer;
    private NiceVideoPlayerController mController;
    private NiceTextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private Map<String, String> mHeaders;
    private int mPlayerType;
    private int mCurrentState = STATE_IDLE;
    private boolean mFullScreen;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Stored only; this stand-in always plays with MediaPlayer. */
    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) {
            mController.cancelUpdateProgressTimer();
            mContainer.removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setNiceVideoPlayer(this);
            mContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Starts playback from idle (or after an error); does nothing in any other state. */
    public void start() {
        if (mCurrentState != STATE_IDLE && mCurrentState != STATE_ERROR) return;
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        releaseMediaPlayer();
        removeTextureView();

        mTextureView = new NiceTextureView(mContext);
        mTextureView.setSurfaceTextureListener(this);
        mContainer.addView(mTextureView, 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                mp.start();
                long position = NiceUtil.getSavedPlayPosition(mContext, mUrl);
                if (position > 0) mp.seekTo((int) position);
                setState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                NiceUtil.savePlayPosition(mContext, mUrl, 0);
                setState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error what=" + what + " extra=" + extra);
                setState(STATE_ERROR);
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_BUFFERING_PAUSED) {
                        setState(STATE_BUFFERING_PAUSED);
                    } else if (mCurrentState == STATE_PLAYING) {
                        setState(STATE_BUFFERING_PLAYING);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mCurrentState == STATE_BUFFERING_PLAYING) setState(STATE_PLAYING);
                    else if (mCurrentState == STATE_BUFFERING_PAUSED) setState(STATE_PAUSED);
                }
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse(mUrl), mHeaders);
            setState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + mUrl, e);
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (mMediaPlayer == null) return;
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (mCurrentState == STATE_BUFFERING_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    /** Resumes after pause, or plays again from the start after completion. */
    public void restart() {
        if (mMediaPlayer == null) return;
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mCurrentState == STATE_BUFFERING_PAUSED) {
            mMediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        }
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING || mCurrentState == STATE_BUFFERING_PLAYING;
    }

    private boolean hasPosition() {
        return mMediaPlayer != null && mCurrentState >= STATE_PREPARED;
    }

    public long getCurrentPosition() {
        return hasPosition() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return hasPosition() ? mMediaPlayer.getDuration() : 0;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** Moves the video (and its controller) over the whole window. */
    public void enterFullScreen() {
        if (mFullScreen) return;
        Activity activity = findActivity(mContext);
        if (activity == null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        removeView(mContainer);
        // In this stub only the container moves onto the decor view and FLAG_FULLSCREEN is set,
        // and the controller is not told. The library's player also hides the action bar, turns
        // the activity to landscape and reports the mode change to its controller.
        decor.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFullScreen = true;
    }

    public void exitFullScreen() {
        if (!mFullScreen) return;
        Activity activity = findActivity(mContext);
        if (mContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mFullScreen = false;
    }

    /** Saves the position, frees the MediaPlayer and surface, and goes back to STATE_IDLE. */
    public void release() {
        if (mMediaPlayer != null) {
            if (mCurrentState == STATE_COMPLETED) {
                NiceUtil.savePlayPosition(mContext, mUrl, 0);
            } else if (hasPosition() && mCurrentState != STATE_ERROR) {
                NiceUtil.savePlayPosition(mContext, mUrl, getCurrentPosition());
            }
        }
        releaseMediaPlayer();
        exitFullScreen();
        removeTextureView();
        setState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                Log.w(TAG, "release", e);
            }
            mMediaPlayer = null;
        }
    }

    /** Takes the TextureView out (its listener keeps the texture) and frees our texture. */
    private void removeTextureView() {
        if (mTextureView != null) {
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        releaseSurface();
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        if (mController == null) return;
        // timer first: the controller may change the state again (e.g. loop play restarts)
        if (isPlaying()) mController.startUpdateProgressTimer();
        else mController.cancelUpdateProgressTimer();
        mController.onPlayStateChanged(state);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // TextureView.SurfaceTextureListener: keeps one SurfaceTexture so full screen (re-attaching
    // the view) does not lose the picture.

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surfaceTexture;
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
        } else if (mTextureView != null && mTextureView.getSurfaceTexture() != mSurfaceTexture) {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // keep the texture while the player lives; releaseSurface() frees it
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
