/*
 * Fragment form of the player activity. onCreateView builds a PlayerView together with a new
 * playerController. onActivityCreated reads the source from saved state or from the arguments, and
 * finishes the host activity if neither gives one. onStart begins playback, and the other
 * lifecycle methods forward to the controller. The player is released in onDestroyView, paired
 * with its creation in onCreateView, so a recreated view always gets a fresh controller.
 */
package com.duowan.vhuya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.listener.PlaybackEventListener;
import com.duowan.vhuya.player.MediaPlayerView;
import com.duowan.vhuya.player.PlayerController;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.player.VhuyaPlayerView;
import com.duowan.vhuya.util.LogUtil;

public class BasePlayerFragment extends Fragment implements PlaybackEventListener {

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_VID = "vid";
    public static final String EXTRA_URL = "url";

    public String appId;
    public String vid;
    public String url;

    public PlayerController playerController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each call builds a new view and a new playerController, replacing any earlier
        // controller.
        return getPlayerView();
    }

    /**
     * These builders use getActivity() for the context and orientation, so they work only while
     * the fragment is attached. Each one replaces playerController with a controller bound to the
     * view it returns.
     */
    public View getPlayerView() {
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        PlayerView playerView = new PlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(getActivity(), playerView, currentOrientation);
        return playerView;
    }

    public View getMeidaPlayerView() {

        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        MediaPlayerView playerView = new MediaPlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(getActivity(), playerView, currentOrientation);

        return playerView;
    }

    public View getVhuyaPlayerView() {

        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        VhuyaPlayerView playerView = new VhuyaPlayerView(getActivity());
        playerView.setPlaybackEventListener(this);
        playerController = new PlayerController(getActivity(), playerView, currentOrientation);
        return playerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Adds nothing to the default behaviour.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state comes first. Arguments are accepted when they hold a url key, or both appId
        // and vid keys. For example, arguments holding only vid reach the else branch, which
        // finishes the host activity.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString(EXTRA_APP_ID);
            vid = savedInstanceState.getString(EXTRA_VID);
            url = savedInstanceState.getString(EXTRA_URL);
        } else if (getArguments() != null &&
                (getArguments().containsKey(EXTRA_URL) ||
                        (getArguments().containsKey(EXTRA_APP_ID) &&
                                getArguments().containsKey(EXTRA_VID)))) {
            appId = getArguments().getString(EXTRA_APP_ID);
            vid = getArguments().getString(EXTRA_VID);
            url = getArguments().getString(EXTRA_URL);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Keys are checked only for presence above, so a url key mapped to "" with no appId or vid
     * passes onActivityCreated. It then reaches the final branch here, which logs and finishes the
     * activity. A non-empty url takes priority, and playVideo waits for asynchronous
     * initialization to succeed.
     */
    @Override
    public void onStart() {
        super.onStart();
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
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        playerController.pausePlay();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the source across recreation, so onActivityCreated can restore it before looking
        // at the arguments.
        outState.putString(EXTRA_APP_ID, appId);
        outState.putString(EXTRA_VID, vid);
        outState.putString(EXTRA_URL, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        playerController.stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerController.play();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the controller created with this view, so the next onCreateView starts from a
        // fresh player.
        playerController.releasePlayer();
    }

    /**
     * Playback callbacks do nothing here and are left for subclasses.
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
