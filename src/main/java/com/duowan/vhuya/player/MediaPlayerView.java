/*
 * Hosts a HuyaPlayer inside a BasePlayerView and turns its callbacks into the base class's
 * playback hooks. createPlayer must run before other calls, since setVideoPath, changeVideoRate,
 * fullscreen, attachController, getDuration and getCurrentPosition use the player without a null
 * check; releasePlayer detaches it and drops the reference. Commands go straight to the player,
 * and start, pause, stop and seekTo also notify playbackEventListener. On a PLAYING callback that
 * does not follow PAUSED, the listener seeks to mLastPlayPosition, which stop and changeVideoRate
 * set to the current position, so playback resumes where it left off.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.vhuya.util.LogUtil;

public class MediaPlayerView extends BasePlayerView {

    private HuyaPlayer mPlayer;

    public MediaPlayerView(Context context) {
        super(context);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void createPlayer() {
        mLastPlayPosition = 0; // 初始化
        // Inserting at index 0 places the player view behind every child added before it, so those
        // children draw on top.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mPlayer = new HuyaPlayer(getContext());
        addView(mPlayer.getView(), 0, lp);
        mPlayer.setPlayerListener(new BaseMediaPlayer.PlayerListener() {

            @Override
            public void playerCallback(BaseMediaPlayer.PlayerParams params) {
                int type = params.type;
                if (type == BaseMediaPlayer.TYPE_COMPLETED) {
                    // 播放结束
                    playerCompleted(mPlayer.getLength());
                } else if (type == BaseMediaPlayer.TYPE_ERROR) {
                    playerError();
                } else if (type == BaseMediaPlayer.TYPE_TIME) {
                    playerTimeChanged(params.param1, params.param2);
                } else if (type == BaseMediaPlayer.TYPE_SIZE) {
                    // 视频尺寸
                    mVideoWidth = params.param1;
                    mVideoHeight = params.param2;
                    // The new size is fitted into the current view bounds at once, keeping the
                    // video's aspect ratio.
                    adjustVideoSize(getWidth(), getHeight());
                } else if (type == BaseMediaPlayer.TYPE_BUFFERING) {
                    playerBuffering(params.param1);

                } else if (type == BaseMediaPlayer.TYPE_LOADING) {
                    playerLoading();
                } else if (type == BaseMediaPlayer.TYPE_PAUSED) {
                    playerPaused();
                } else if (type == BaseMediaPlayer.TYPE_PLAYING) {

                    // Read before playerPlaying runs, so the check below sees the status held
                    // before this callback was handled.
                    int mPreStatus = mPlayStatus;
                    playerPlaying();
                    // Any earlier status other than PAUSED seeks to mLastPlayPosition. That value is
                    // 0 after createPlayer, and the saved position after stop() or
                    // changeVideoRate().
                    if (mPreStatus != PAUSED) {
                        // 正常播放情况下，需要定位上次播放点，及第一次播放，或停止后重新播放
                        seekTo(mLastPlayPosition);
                    }
                    if (controllerViewListener != null) {
                        controllerViewListener.setThumbnailViewVisibility(false);
                        controllerViewListener.updatePausePlayButton();
                    }
                } else if (type == BaseMediaPlayer.TYPE_STOPPED) {
                    playerStop();
                } else if (type == BaseMediaPlayer.TYPE_PREPARED) {
                    // 准备完成
                    if (controllerViewListener != null) {
                        // Preparation enables the controls and reports the length; the thumbnail
                        // is hidden only once playback begins.
                        controllerViewListener.setLoadingViewVisibility(false);
                        controllerViewListener.setControllerEnabled(true);
                        controllerViewListener.setDuration(mPlayer.getLength());
                    }
                }
            }

        });

    }

    @Override
    public void attachController() {
        // Both calls assume controllerViewListener has been set and the player exists; the
        // controls are enabled only when the player reports a playback state.
        controllerViewListener.attachControllerView(mPlayer.getView());
        controllerViewListener.setControllerEnabled(isInPlaybackState());
    }

    /**
     * Fits the video into width x height without distortion by comparing cross-products instead of
     * dividing ratios, then scales down the side that is too long. Example: a 1080x1920 view and a
     * 1920x1080 video give 3686400 > 1166400, so height becomes 1080*1080/1920 = 607, for
     * 1080x607.
     */
    private void adjustVideoSize(int width, int height) {
        if (mVideoWidth * height < width * mVideoHeight) {
            width = mVideoWidth * height / mVideoHeight;
        } else if (mVideoWidth * height > width * mVideoHeight) {
            height = mVideoHeight * width / mVideoWidth;
        }

        mPlayer.updateView(width, height, mVideoWidth, mVideoHeight);
        LogUtil.log("adjust video size: " + width + "x" + height);
    }

    @Override
    public void reCreatePlayer() {

        // Builds a new player without releasing the current one, so releasePlayer is expected to
        // have run first; otherwise a second player view is added beside the first.
        createPlayer();
    }

    @Override
    public void releasePlayer() {
        mPlayStatus = STOPPED; // 初始化状态更改
        mPlayer.releasePlayer();
        removeView(mPlayer.getView()); // 先移除子view
        mPlayer = null;
    }

    @Override
    public void setVideoPath(String url) {

        mPlayer.playUrl(url, true);
    }

    @Override
    public void start() {
        if (mPlayer != null) {
            mPlayer.play();

            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pausePlay();

            if (playbackEventListener != null) {
                playbackEventListener.onVideoPause();
            }
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            // Saved before stopping so the next PLAYING callback can seek back to this point.
            mLastPlayPosition = getCurrentPosition();
            mPlayer.stopPlay();

            if (playbackEventListener != null) {
                playbackEventListener.onVideoStop();
            }
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null) {
            mPlayer.setTime(pos);

            if (playbackEventListener != null) {
                playbackEventListener.onSeekTo(pos);
            }
        }
    }

    @Override
    public void changeVideoRate(String url) {
        // 记录当前进度
        mLastPlayPosition = getCurrentPosition();

        // Reloads from the new URL; the PLAYING callback that follows seeks to the saved position
        // unless the status was PAUSED.
        mPlayer.playUrl(url, true);

    }

    @Override
    public void fullscreen(boolean isFullscreen) {
        // With custom fullscreen the host handles the switch through the listener and the player
        // size is left alone; otherwise this view switches mode and resizes the player.
        if (mCustomFullscreen) {
            if (playbackEventListener != null) {
                playbackEventListener.onFullscreen(isFullscreen);
            }
        } else {
            setFullscreenMode(isFullscreen);
            mPlayer.setFullScreenSize(isFullscreen);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        return (mPlayer != null && mPlayer.isInPlaybackState());
    }

    @Override
    public int getDuration() {
        return mPlayer.getLength();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getTime();
    }

}
