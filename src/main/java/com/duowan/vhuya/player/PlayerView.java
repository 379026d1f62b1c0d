/*
 * Hosts a YYPlayer inside a FrameLayout container added to this BasePlayerView, and turns the
 * player's numbered messages into the base class's playback hooks. Unlike MediaPlayerView,
 * commands are gated on mPlayStatus: pause and seekTo act only while PLAYING, stop only from
 * PLAYING, PAUSED or COMPLETED, and start resumes or retries depending on status. mUrl and
 * mLastPlayPosition carry state across calls, so a failed source can be replayed and a rate change
 * can resume near the old position. createPlayer must run before setVideoPath, fullscreen,
 * attachController or releasePlayer.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.vhuya.util.LogUtil;
import com.ycloud.playersdk.BasePlayer;
import com.ycloud.playersdk.YYPlayer;

public class PlayerView extends BasePlayerView {

    private YYPlayer yyPlayer;

    /**
     * The view handed to the controller in attachController; createPlayer builds a new one each
     * time it runs.
     */
    private FrameLayout container;
    
    /**
     * Byte total of the data payloads from type 10 messages; it starts at 0 and createPlayer does
     * not reset it.
     */
    private int mBufferDataSize = 0;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void createPlayer() {
        mLastPlayPosition = 0; // 初始化
        
        container = new FrameLayout(getContext());
        yyPlayer = new YYPlayer(getContext(), null);
        yyPlayer.setFullViewMode(false);

        container.addView(yyPlayer.getView());

        // Wrap-content and centred, so the container takes the size of the player view rather than
        // filling this view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        addView(container, 0, lp);

        yyPlayer.setOnMessageListener(new BasePlayer.OnMessageListener() {

            @Override
            public void handleMsg(BasePlayer.MsgParams params) {

                // Each message type is matched by number; types 7 and 8 share the error path, and
                // a type with no match is ignored.
                int type = params.type;
                if (type == 1) {
                    // 开始播放
                    int mPreStatus = mPlayStatus;
                    playerPlaying();
                    // Seeks only if the saved position lies strictly between 0 and the length and
                    // the earlier status was COMPLETED, STOPPED or ERROR. The position is cleared
                    // only after a seek, so saving 30000 against a length of 20000 skips the seek
                    // and keeps the value.
                    if (mLastPlayPosition > 0 && mLastPlayPosition < yyPlayer.getLength() && (mPreStatus == STOPPED || mPreStatus == ERROR || mPreStatus == COMPLETED)) {
                        // 正常播放情况下，需要定位上次播放点，及第一次播放，或停止后重新播放
                      seekTo(mLastPlayPosition);
                      mLastPlayPosition = 0;
                    }
                    if (controllerViewListener != null) {
                        // With no separate prepared branch in this handler, the start-of-play
                        // message also clears the loading and error views and reports the
                        // duration.
                        controllerViewListener.setLoadingViewVisibility(false);
                        controllerViewListener.setThumbnailViewVisibility(false);
                        controllerViewListener.setErrorViewVisibility(false, null);
                        controllerViewListener.setControllerEnabled(true);
                        controllerViewListener.updatePausePlayButton();
                        controllerViewListener.setDuration(yyPlayer.getLength());
                    }
                } else if (type == 3) {
                    playerTimeChanged((int)params.param1, (int)params.param2);
                } else if (type == 4) {
                    playerPaused();
                } else if (type == 6) {
                    playerCompleted((int)yyPlayer.getLength());
                } else if (type == 2) {
                    playerStop();
                } else if (type == 7 || type == 8) {
                    playerError();
                } else if (type == 5) {
                    playerBuffering((int)params.param1);
                } else if (type == 9) {
                    // 首个视频帧的大小
                    mVideoWidth = (int)params.param1;
                    // The size is only stored here; this handler does not resize the view.
                    mVideoHeight = (int)params.param2;
                } else if(type == 10){
                    // 统计收到的数据量
                	params.bundle.getLong("pos");
                	// The pos value is read and discarded; only the payload length adds to the
                	// total.
                	byte[] data = params.bundle.getByteArray("data");
                	mBufferDataSize = mBufferDataSize + data.length;
                }
            }

        });

    }

    @Override
    public void attachController() {
        controllerViewListener.attachControllerView(container);
        controllerViewListener.setControllerEnabled(isInPlaybackState());
    }

    /**
     * Uses the same cross-product fit as MediaPlayerView, but resets the surface before updating
     * the view. Example: a 1000x1000 view and a 640x480 video give 640000 > 480000, so height
     * becomes 480*1000/640 = 750, for 1000x750.
     */
    private void adjustVideoSize(int width, int height) {
        if (mVideoWidth * height < width * mVideoHeight) {
            width = mVideoWidth * height / mVideoHeight;
        } else if (mVideoWidth * height > width * mVideoHeight) {
            height = mVideoHeight * width / mVideoWidth;
        }

        yyPlayer.resetSurfaceView();
        yyPlayer.updateView(width, height, mVideoWidth, mVideoHeight);
        LogUtil.log("adjust video size: " + width + "x" + height);
    }

    @Override
    public void reCreatePlayer() {
        // Releasing first means a player must already exist, because releasePlayer uses it without
        // a null check.
        releasePlayer();
        createPlayer();
    }

    @Override
    public void releasePlayer() {
        mPlayStatus = STOPPED; // 初始化状态更改
        
        yyPlayer.releasePlayer();
        // The player view is removed from the container before the container leaves this view; the
        // container stays referenced until the next createPlayer replaces it.
        container.removeView(yyPlayer.getView());
        removeView(container); // 先移除子view
        yyPlayer = null;
    }

    @Override
    public void setVideoPath(String url) {
        // Stored so start() can replay the same URL when the status is ERROR.
        mUrl = url;
        yyPlayer.playUrl(url);

        // The loading hook fires only from STOPPED or ERROR; in other states only playUrl is
        // called.
        if (mPlayStatus == STOPPED || mPlayStatus == ERROR) {
            playerLoading();
        }
    }

    @Override
    public void start() {
        if (yyPlayer != null) {
            // PAUSED or COMPLETED resumes playback, and ERROR with a stored URL reloads it. Any
            // other status does nothing.
            if (mPlayStatus == PAUSED || mPlayStatus == COMPLETED) {

                // Unlike MediaPlayerView, start, pause and stop here make no playbackEventListener
                // call.
                yyPlayer.play();

            } else if (mPlayStatus == ERROR && !TextUtils.isEmpty(mUrl)) {
                // 重播
                setVideoPath(mUrl);
            }
           
        }
    }

    @Override
    public void pause() {
        if (mPlayStatus == PLAYING && yyPlayer != null && yyPlayer.isPlaying()) {
            yyPlayer.pausePlay();
        }
    }

    @Override
    public void stop() {

        // Unlike MediaPlayerView, stop does not save the current position.
        if ((mPlayStatus == PLAYING || mPlayStatus == PAUSED || mPlayStatus == COMPLETED) && yyPlayer != null) {
            yyPlayer.stopPlay();
        }

    }

    @Override
    public void seekTo(int pos) {
        // Outside PLAYING, or on a stream that is not seekable, the seek is dropped and the
        // listener is not told.
        if (mPlayStatus == PLAYING && yyPlayer != null && yyPlayer.isSeekable()) {
            yyPlayer.setTime(pos);
            
            if (playbackEventListener != null) {
                playbackEventListener.onSeekTo(pos);
            }
        }
    }

    @Override
    public void changeVideoRate(String url) {
        mUrl = url;
        // 记录当前进度
        mLastPlayPosition = getCurrentPosition();
        // getCurrentPosition returns 0 when there is no player, so a released view saves 0 and
        // loads nothing.
        if (yyPlayer != null) {
            yyPlayer.playUrl(url);

            if (mPlayStatus == STOPPED || mPlayStatus == ERROR) {
                playerLoading();
            }
        }

    }

    @Override
    public void fullscreen(boolean isFullscreen) {
        
       if (mCustomFullscreen) {
            if (playbackEventListener != null) {
                playbackEventListener.onFullscreen(isFullscreen);
            }
        } else {
            setFullscreenMode(isFullscreen);
        }
       
       // The player is resized in both branches, custom fullscreen included, and is used without a
       // null check.
       yyPlayer.setFullScreenSize(isFullscreen);
    
    }

    @Override
    public boolean isPlaying() {
        return (mPlayStatus == PLAYING && yyPlayer != null && yyPlayer.isPlaying());
    }

    @Override
    public boolean isInPlaybackState() {
        // A released player, STOPPED and ERROR all count as out of playback.
        return (yyPlayer != null && mPlayStatus != STOPPED && mPlayStatus != ERROR);
    }

    @Override
    public int getDuration() {
        // Returns 0 once the player is released; otherwise the length is cast to int.
        return (yyPlayer != null) ? (int) yyPlayer.getLength() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (yyPlayer != null) ? (int) yyPlayer.getTime() : 0;
    }
}
