/*
 * Wraps a MediaPlayer that draws on its own SurfaceView and turns its listener calls into
 * BaseMediaPlayer events. playUrl builds a fresh MediaPlayer and starts asynchronous preparation;
 * with autoPlay, onPrepared goes on to play. mState follows the MediaPlayer's lifecycle so
 * commands are passed on only in states that allow them. While playing, mTimeReporter reports the
 * time every second on the main thread. The surface callbacks and playUrl each attach the display,
 * so the surface and the player may become ready in either order.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays a URL with Android's MediaPlayer on a SurfaceView and reports its events through
 * BaseMediaPlayer's callbacks; while playing, the time is reported every second.
 */
public class HuyaPlayer extends BaseMediaPlayer implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_STOPPED = 6;

    private final SurfaceView mSurfaceView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    /**
     * One of the STATE_ values; play, pause, stop, seek and the getters check it before touching
     * mMediaPlayer.
     */
    private int mState = STATE_IDLE;
    private boolean mAutoPlay;
    /**
     * Last percent from onBufferingUpdate, reset to 0 for each URL.
     */
    private int mBufferPercent;
    /**
     * Size last given to updateView, restored when leaving full screen. Stays MATCH_PARENT until
     * updateView gets a positive size.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    private final Runnable mTimeReporter = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PLAYING) {
                // param1 is the position in ms and param2 the buffered length: a 200000 ms video
                // buffered to 25 percent gives 50000.
                callback(TYPE_TIME, getTime(), getLength() * mBufferPercent / 100);
                // Reschedules itself only while playing; any other state ends the loop at the next
                // tick.
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public HuyaPlayer(Context context) {
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
    }

    public View getView() {
        return mSurfaceView;
    }

    public void playUrl(String url, boolean autoPlay) {
        // Releases any earlier player first, so only one MediaPlayer exists and the old time loop
        // stops.
        releasePlayer();
        mAutoPlay = autoPlay;
        mBufferPercent = 0;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mMediaPlayer.setDataSource(url);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
            // Set only after prepareAsync returns. If setDataSource or prepareAsync throws, the
            // state becomes ERROR and the player object stays until the next release.
            mState = STATE_PREPARING;
            callback(TYPE_LOADING, 0, 0);
        } catch (Exception e) {
            mState = STATE_ERROR;
            callback(TYPE_ERROR, 0, 0);
        }
    }

    public void play() {
        // Idle, preparing, stopped and error states are ignored, so after stopPlay only a new
        // playUrl plays again.
        if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
            callback(TYPE_PLAYING, 0, 0);
            // Removing before posting keeps a single reporter loop when play is called again.
            mHandler.removeCallbacks(mTimeReporter);
            mHandler.post(mTimeReporter);
        }
    }

    public void pausePlay() {
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
            callback(TYPE_PAUSED, 0, 0);
        }
    }

    public void stopPlay() {
        if (isInPlaybackState()) {
            mMediaPlayer.stop();
            mState = STATE_STOPPED;
            callback(TYPE_STOPPED, 0, 0);
        }
    }

    public void setTime(int time) {
        if (isInPlaybackState()) {
            // Clamped to 0..length: -500 seeks to 0, and a time past the end seeks to the end.
            mMediaPlayer.seekTo(Math.max(0, Math.min(time, getLength())));
        }
    }

    public int getLength() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public int getTime() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isInPlaybackState() {
        // True only in PREPARED, PLAYING, PAUSED and COMPLETED, where duration and position are
        // read.
        return mMediaPlayer != null && mState != STATE_ERROR && mState != STATE_IDLE && mState != STATE_PREPARING
                && mState != STATE_STOPPED;
    }

    public void releasePlayer() {
        mHandler.removeCallbacks(mTimeReporter);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
    }

    /**
     * Sizes the surface to width x height inside its parent, and the video buffer to the video's
     * own size.
     */
    public void updateView(int width, int height, int videoWidth, int videoHeight) {
        // Non-positive sizes leave the stored and laid-out size as they were; the video buffer
        // size is set either way.
        if (width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
            setSurfaceSize(width, height);
        }
        mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
    }

    /**
     * Full screen fills the parent; leaving it restores the size given to updateView.
     */
    public void setFullScreenSize(boolean fullScreen) {
        if (fullScreen) {
            setSurfaceSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setSurfaceSize(mWidth, mHeight);
        }
    }

    private void setSurfaceSize(int width, int height) {
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // With autoPlay set, play runs at once and TYPE_PLAYING follows this TYPE_PREPARED.
        mState = STATE_PREPARED;
        callback(TYPE_PREPARED, 0, 0);
        if (mAutoPlay) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = STATE_COMPLETED;
        // Ends the time loop; play from COMPLETED restarts it.
        mHandler.removeCallbacks(mTimeReporter);
        callback(TYPE_COMPLETED, 0, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = STATE_ERROR;
        mHandler.removeCallbacks(mTimeReporter);
        callback(TYPE_ERROR, what, extra);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferPercent = percent;
        callback(TYPE_BUFFERING, percent, 0);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes, which MediaPlayer reports while the size is unknown, are not passed on.
        if (width > 0 && height > 0) {
            callback(TYPE_SIZE, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detached so the player stops drawing to a surface that is gone; surfaceCreated attaches
        // the next one.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
