/*
 * Hosts one video player in an activity and drives it through the activity lifecycle. onCreate
 * first calls createView, which by default installs a PlayerView and creates the shared
 * playerController. It then reads the source from saved state or from the launching intent.
 * onStart plays by url when one is set; otherwise it initializes with appId and plays vid once
 * that succeeds. onResume, onPause, onStop and onDestroy forward to play, pausePlay, stopPlay and
 * releasePlayer, and the playback callbacks are empty hooks for subclasses.
 */
package com.duowan.vhuya;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.listener.PlaybackEventListener;
import com.duowan.vhuya.player.MediaPlayerView;
import com.duowan.vhuya.player.PlayerController;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.player.VhuyaPlayerView;
import com.duowan.vhuya.util.LogUtil;

public class BasePlayerActivity extends android.support.v4.app.FragmentActivity implements PlaybackEventListener {

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_VID = "vid";
    public static final String EXTRA_URL = "url";

    public String appId;
    public String vid;
    public String url;

    public PlayerController playerController;

    /**
     * Each of the three view builders creates its view, registers this activity as the playback
     * listener, and replaces playerController with one bound to that view and the current
     * orientation. If more than one is called, only the view built last is controlled.
     */
    public View getPlayerView() {
        int currentOrientation = getResources().getConfiguration().orientation;
        PlayerView playerView = new PlayerView(this);
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(this, playerView, currentOrientation);
        return playerView;
    }

    public View getMeidaPlayerView() {

        int currentOrientation = getResources().getConfiguration().orientation;
        MediaPlayerView playerView = new MediaPlayerView(this);
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(this, playerView, currentOrientation);

        return playerView;
    }

    public View getVhuyaPlayerView() {

        int currentOrientation = getResources().getConfiguration().orientation;
        VhuyaPlayerView playerView = new VhuyaPlayerView(this);
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(this, playerView, currentOrientation);
        return playerView;
    }

    /**
     * Subclasses override this to change the layout, but they must still call a view builder so
     * that playerController exists before onStart uses it without a null check.
     */
    public void createView(Bundle savedInstanceState) {
        setContentView(getPlayerView());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view and controller are built before the source fields are read, so nothing plays
        // until onStart runs.
        createView(savedInstanceState);

        // Restored state takes priority over the intent, so after recreation the values written in
        // onSaveInstanceState are used even if the intent holds other extras.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString(EXTRA_APP_ID);
            vid = savedInstanceState.getString(EXTRA_VID);
            url = savedInstanceState.getString(EXTRA_URL);
        } else {
            parseIntent(getIntent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startPlay();
    }

    /**
     * Fields are overwritten only when the intent carries both appId and vid, or carries a url.
     * For example, an intent with only appId leaves all three fields null on first launch, and
     * startPlay then just logs.
     */
    public void parseIntent(Intent intent) {
        if ((intent.hasExtra(EXTRA_APP_ID) && intent.hasExtra(EXTRA_VID)) ||
                intent.hasExtra(EXTRA_URL)) {
            appId = intent.getStringExtra(EXTRA_APP_ID);
            vid = intent.getStringExtra(EXTRA_VID);
            url = intent.getStringExtra(EXTRA_URL);
        }
    }

    /**
     * A url wins over appId and vid: with all three set, only playUrl runs. Initialization is
     * asynchronous, so playVideo runs only from the success callback, and a failure is only
     * logged. Because onStart calls this, playback starts again each time the activity becomes
     * visible.
     */
    public void startPlay() {
        if (!TextUtils.isEmpty(url)) {
            playerController.playUrl(url);
        } else if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(vid)) {
            playerController.initialize(appId, new OnInitializedListener() {
                @Override
                public void onInitializationFailure(String reason) {
                    LogUtil.log(reason);
                }

                @Override
                public void onInitializationSuccess() {
                    playerController.playVideo(vid);
                }
            });
        } else {
            LogUtil.log("url can not be empty");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerController.pausePlay();
    }

    /**
     * Saves the three source fields so onCreate can restore them without relying on the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_APP_ID, appId);
        outState.putString(EXTRA_VID, vid);
        outState.putString(EXTRA_URL, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerController.stopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerController.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playerController stays null only if createView never called a view builder.
        if (playerController != null) {
            playerController.releasePlayer();
        }
    }

    /**
     * Playback callbacks from the player view do nothing here; subclasses override the ones they
     * need.
     */
    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onFullscreen(boolean fullscreen) {

    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void onSeekTo(int newPositionMillis) {

    }
}
