/*
 * Plays urls from a list directly through a YYPlayer, with buttons for play or pause, stop, seek
 * and next, a seek bar, and labels for time and download speed. Messages from the player update
 * mPlayStatus and the UI, and the click handlers choose their action from mPlayStatus. Playing
 * from the STOPPED state releases the current player and creates a new one before it plays the
 * next url. A Handler refreshes the speed label every second.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ycloud.playersdk.BasePlayer;
import com.ycloud.playersdk.YYPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerActivity extends Activity {
    private String TAG = "YYPlayerActivity";

    /**
     * mPlayStatus holds one of these three values. Only the player messages in handleMsg change
     * it; the click handlers never do.
     */
    private final int PLAYING = 1;  // 正在播放
    private final int PAUSED = 2;
    private final int STOPPED = 3;

    private YYPlayer mYYplayer = null;
    private int mPlayStatus = STOPPED;
    private Button mPlayBtn = null;
    private SeekBar mSeekBar = null;
    private TextView mTxtPlayCurrentDuration = null;
    private TextView mTxtPlayTolalDuration = null;
    /**
     * iter walks urls in order and is reset to the start when exhausted, so playback loops over
     * the list.
     */
    private List<String> urls = new ArrayList<>();
    private Iterator<String> iter = urls.iterator();
    private TextView mTextUrl = null;
    private TextView mTextSpeed = null;
    private boolean isEndReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vhuya_player_activity);
        mPlayBtn = (Button)this.findViewById(R.id.vhuya_btn_play);
        mSeekBar =  (SeekBar)this.findViewById(R.id.vhuya_seek);
        mTxtPlayCurrentDuration = (TextView)this.findViewById(R.id.vhuya_txt_current_duration);
        mTxtPlayTolalDuration = (TextView)this.findViewById(R.id.vhuya_txt_total_duration);
        mTextUrl = (TextView)this.findViewById(R.id.vhuya_text_url);
        mTextSpeed = (TextView)this.findViewById(R.id.vhuya_text_speed);
        // Only user drags reach setTime. The position updates from message 3 call setProgress with
        // fromUser false, so they do not feed back into the player.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mYYplayer != null) {
                    mYYplayer.setTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // This must be set before createPlayer, because the YYPlayer constructor receives it.
        instance = savedInstanceState;
        createPlayer();

        urls.add("http://media.example/sample_h264.mp4");
        // the list changed, so the old iterator is no longer valid
        iter = urls.iterator();

        // Sends message 1 every 1000 ms to refresh the speed label. The runnable reschedules
        // itself on each run, until onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;

                handler.sendMessage(message);
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private Bundle instance = null;

    /**
     * Each call adds another player view to vhuya_video_view, so the old player must be released
     * and its view removed first, as onClickPlay does.
     */
    private void createPlayer() {
        // 初始化播放器
        mYYplayer = new YYPlayer(this, instance);
        FrameLayout mPreviewFrameLayout = (FrameLayout)findViewById(R.id.vhuya_video_view);
        mPreviewFrameLayout.addView(mYYplayer.getView());  // 拿到播放器视图，添加到界面中
        mYYplayer.initPlayerStatistics(1, 0, "4", 0, null);
        mYYplayer.useHttpDns(true);

        mYYplayer.setOnMessageListener(new BasePlayer.OnMessageListener() {
            @Override
            public void handleMsg(BasePlayer.MsgParams params) {
                switch (params.type) {
                    case 1:
                    {
                        // Length is in milliseconds. For example, 125000 gives min 2 and sec 5,
                        // shown as "2:5" because no zero padding is added.
                        long videoLength = mYYplayer.getLength();
                        int min = (int)(videoLength / 1000 / 60);
                        int sec = (int)((videoLength / 1000) % 60);
                        mTxtPlayTolalDuration.setText(min + ":" + sec);
                        // The seek bar uses the same millisecond units as the message 3 position
                        // and setTime.
                        mSeekBar.setMax((int)mYYplayer.getLength());
                        mPlayBtn.setText("pause");
                        mPlayStatus = PLAYING;
                    }
                    break;
                    case 2:
                        mPlayStatus = STOPPED;
                        mPlayBtn.setText("play");
                        Log.d(TAG, "play stopped");
                        break;

                    case 3:
                        // param1 is treated as the playback position in milliseconds, and param2
                        // fills the secondary (buffered) bar.
                        mSeekBar.setProgress((int)params.param1);
                        mSeekBar.setSecondaryProgress((int)params.param2);

                        int min = (int)(params.param1 / 1000 / 60);
                        int sec = (int)((params.param1 / 1000) % 60);
                        mTxtPlayCurrentDuration.setText(min + ":" + sec);
                        break;
                    case 4:
                        mPlayStatus = PAUSED;
                        mPlayBtn.setText("play");
                        break;
                    // After the state is set to STOPPED, onClickPlay takes its STOPPED branch and
                    // starts the next url. With one url in the list, this replays the same url.
                    case 6:
                        mPlayStatus = STOPPED;
                        mPlayBtn.setText("play");
                        mSeekBar.setProgress(0);
                        Log.d(TAG, "play reach end, current play time:" + params.param1);
                        onClickPlay(null);

                        break;
                    case 7:
                        Log.d(TAG, "play error");
                        break;
                }
            }
        });
    }

    /**
     * The player is released before its view is removed and the field is cleared, so nothing
     * touches a released player through mYYplayer.
     */
    private void releasePlayer() {
        mYYplayer.releasePlayer();
        FrameLayout mPreviewFrameLayout = (FrameLayout)findViewById(R.id.vhuya_video_view);
        mPreviewFrameLayout.removeView(mYYplayer.getView());
        mYYplayer = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing everything stops the self-rescheduling speed runnable and any pending messages,
        // so the speed update cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        mYYplayer.releasePlayer();
        mYYplayer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is stopped, not paused. The state becomes STOPPED only when the player reports
        // message 2.
        if (mPlayStatus == PLAYING || mPlayStatus == PAUSED) {
            if (mYYplayer != null) {
                mYYplayer.stopPlay();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume call");

      // On first launch mPlayStatus is STOPPED, so this starts the first url. After a stop has
      // been reported, resuming starts the next url in the list.
      this.onClickPlay(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * PLAYING pauses and PAUSED resumes on the same player. STOPPED takes the next url, wrapping
     * to the start. For example, with one url the first call exhausts iter, so the next call from
     * STOPPED resets it and replays that url.
     */
    public void onClickPlay(View v) {
        if (mPlayStatus == PLAYING) {
            if (mYYplayer != null)
            mYYplayer.pausePlay();
        } else if (mPlayStatus == STOPPED) {
            if (!iter.hasNext()) {
                iter = urls.iterator();
            }

            if (!iter.hasNext()) {
                Log.e("", "no urls\n");
            } else {
                mUrl = iter.next();
                // The previous playback is stopped and released, and a new player plays the new
                // url.
                this.mYYplayer.stopPlay();
                this.releasePlayer();
                this.createPlayer();
                mYYplayer.playUrl(mUrl);
                mTextUrl.setText(mUrl);
            }
        } else if (mPlayStatus == PAUSED) {
            if (mYYplayer != null) {
                mYYplayer.play();
            }
        }
    }

    public void onClickStop(View v) {
        // Only requests the stop. The state and button label change when the player reports
        // message 2.
        if (mPlayStatus == PLAYING || mPlayStatus == PAUSED) {
            mYYplayer.stopPlay();
        }
    }

    public void onClickSeekTest(View v) {
        if (mPlayStatus == PLAYING) {
            // For example, a length of 200000 ms seeks to 190000 ms.
            mYYplayer.setTime((int)(mYYplayer.getLength() * 0.95));  // 定位到播放长度的95%进行播放
        }
    }

    String mUrl;

    /**
     * Unlike onClickPlay from STOPPED, this plays the next url on the same player without
     * releasing it, and it acts only while PLAYING.
     */
    public void onClickNext(View v) {
        if (mPlayStatus == PLAYING) {
            if (!iter.hasNext()) {
                iter = urls.iterator();
            }
            if (!iter.hasNext()) {
                return;
            }
            mUrl = iter.next();
            mYYplayer.playUrl(mUrl);
            mTextUrl.setText(mUrl);
        }
    }

    /**
     * Message 1 refreshes the speed label while a player exists, and message 2 runs the same logic
     * as the play button.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    if (mYYplayer != null) {
                        mTextSpeed.setText("current speed:" + mYYplayer.getCurrentSpeed() + "KB/s");
                    }
                }
                break;
                case 2:
                {
                    onClickPlay(null);
                }
            }
            super.handleMessage(msg);
        }
    };
}
