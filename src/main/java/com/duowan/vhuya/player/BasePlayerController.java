/*
 * Turns a video id into a list of playback rates and drives the player and controller views from
 * it. playVideo resets the views and fetches the playback JSON on a worker thread. It then posts
 * the answer to the main thread, where onVideoResolved either shows an error or hands the rates to
 * the controller view. changeVideoRate is how a chosen rate reaches the player, and playNextUrl
 * moves to the following one. mPendingVid ties each answer to the request still wanted. The
 * remaining commands pass straight to the player view.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.duowan.vhuya.R;
import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.model.VideoPlaybackModel;
import com.duowan.vhuya.util.LogUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Resolves a video id into its playback rates through the playback server, hands them to the
 * controller view (which starts the first one) and forwards the playback commands to the player
 * view.
 */
public class BasePlayerController {
    public static final String PLAYBACK_URL = "http://video.example/vhuya/playback?appid=%s&vid=%s";

    public ControllerViewListener mControllerViewListener;
    public PlayerListener mPlayerListener;
    /**
     * Rates of the resolved vid in server order. Null until an answer arrives, and again once
     * playVideo or playUrl starts something else.
     */
    public List<VideoPlaybackModel.PlaybackRateModel> rates;
    public VideoPlaybackModel.PlaybackRateModel mCurrentPlaybackRate;

    private final Context mContext;
    private final int mOrientation;
    /**
     * The worker posts its result through this handler, so views are only touched on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    // The vid whose rates are awaited; an answer for any other vid is dropped.
    private String mPendingVid;

    public BasePlayerController(Context context, BasePlayerView playerView, BaseControllerView controllerView, int orientation) {
        mContext = context;
        mPlayerListener = playerView;
        mControllerViewListener = controllerView;
        mOrientation = orientation;
    }

    /**
     * An empty or null appId fails and leaves the stored id unchanged.
     */
    public void initialize(String appId, OnInitializedListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onInitializationFailure("appId can not be empty");
            return;
        }
        mAppId = appId;
        listener.onInitializationSuccess();
    }

    public void playVideo(String vid) {
        playVideo(vid, true);
    }

    /**
     * The loading view shows until the first frame, and with showThumbnail the thumbnail overlay
     * covers the player until then.
     */
    public void playVideo(final String vid, boolean showThumbnail) {
        mPendingVid = vid;
        rates = null;
        mCurrentPlaybackRate = null;
        mControllerViewListener.setErrorViewVisibility(false, null);
        mControllerViewListener.setThumbnailViewVisibility(showThumbnail);
        mControllerViewListener.setLoadingViewVisibility(true);
        // Read here so the worker uses the id in force when the request began.
        final String appId = mAppId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoPlaybackModel model = null;
                String error = null;
                try {
                    JSONObject json = new JSONObject(get(String.format(PLAYBACK_URL,
                            URLEncoder.encode(String.valueOf(appId), "UTF-8"), URLEncoder.encode(vid, "UTF-8"))));
                    // A code other than 0, or no code, is a failure whose msg becomes the error
                    // text. A network or parse exception leaves both model and error null, which
                    // ends in the generic error text.
                    if (json.optInt("code", -1) == 0) {
                        model = new Gson().fromJson(json.getJSONObject("data").toString(), VideoPlaybackModel.class);
                    } else {
                        error = json.optString("msg", null);
                    }
                } catch (Exception e) {
                    LogUtil.log("resolve " + vid + " failed: " + e);
                }
                final VideoPlaybackModel result = model;
                final String errorMsg = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the answer if another playVideo, playUrl, stopPlay or
                        // releasePlayer ran since. Clearing mPendingVid also drops a second answer
                        // for the same vid.
                        if (vid.equals(mPendingVid)) {
                            mPendingVid = null;
                            onVideoResolved(result, errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Fifteen-second limits for connecting and for reading, so a stalled server ends in an
        // exception on the worker instead of a hang.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Status 400 and above reads the error stream, so the server's error body still
            // reaches the JSON parse. If that stream is null the body is an empty string, which
            // the parse rejects.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void onVideoResolved(VideoPlaybackModel model, String errorMsg) {
        // A null model, null rates and an empty list all show the error view, with the server
        // message when it is non-empty and the generic text otherwise.
        if (model == null || model.rates == null || model.rates.isEmpty()) {
            mControllerViewListener.setErrorViewVisibility(true, TextUtils.isEmpty(errorMsg)
                    ? mContext.getString(R.string.vhuya_player_error_text_unknown) : errorMsg);
            return;
        }
        rates = model.rates;
        // Checking the first rate in the controller's list calls changeVideoRate with it.
        mControllerViewListener.setVideoRate(rates);
    }

    /**
     * Plays a direct URL without a lookup. Any awaited answer is dropped and rates are cleared, so
     * playNextUrl has nothing to step to.
     */
    public void playUrl(String url) {
        mPendingVid = null;
        rates = null;
        mCurrentPlaybackRate = null;
        // Null empties the rate choices left from an earlier video.
        mControllerViewListener.setVideoRate(null);
        mControllerViewListener.setErrorViewVisibility(false, null);
        mControllerViewListener.setLoadingViewVisibility(true);
        mPlayerListener.setVideoPath(url);
    }

    public void changeVideoRate(VideoPlaybackModel.PlaybackRateModel rate) {
        // Recorded so playNextUrl knows where in the list playback is.
        mCurrentPlaybackRate = rate;
        mPlayerListener.changeVideoRate(rate.getUrl());
    }

    /**
     * After a playback error, plays the rate that follows the failed one. False when none is left.
     */
    public boolean playNextUrl() {
        if (rates == null || mCurrentPlaybackRate == null) {
            return false;
        }
        // indexOf matches by identity, as PlaybackRateModel defines no equals. A rate not in the
        // list gives -1, so next is 0 and is refused. With rates A, B, C and B current, next is 2
        // and C plays; with C current, next equals size and the result is false.
        int next = rates.indexOf(mCurrentPlaybackRate) + 1;
        if (next <= 0 || next >= rates.size()) {
            return false;
        }
        changeVideoRate(rates.get(next));
        // Keeps the controller's marked rate in line with the one now playing.
        if (mControllerViewListener instanceof BaseControllerView) {
            ((BaseControllerView) mControllerViewListener).asyncVideoRate(rates, mCurrentPlaybackRate);
        }
        return true;
    }

    public void play() {
        mPlayerListener.start();
    }

    public void pausePlay() {
        mPlayerListener.pause();
    }

    public void stopPlay() {
        // Cleared so an answer still on its way cannot start a video after the player stops.
        mPendingVid = null;
        mPlayerListener.stop();
    }

    public void releasePlayer() {
        mPendingVid = null;
        mPlayerListener.releasePlayer();
    }

    public void reCreatePlayer() {
        mPlayerListener.reCreatePlayer();
    }

    public boolean isPlaying() {
        return mPlayerListener.isPlaying();
    }

    public boolean isInPlaybackState() {
        return mPlayerListener.isInPlaybackState();
    }

    /**
     * Decided by the orientation given at construction, not the device's current one.
     */
    public boolean isLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void reportVideoLoading() {
        LogUtil.log("loading " + (mCurrentPlaybackRate != null ? mCurrentPlaybackRate.getUrl() : ""));
    }

    public void reportVideoPlaying() {
        LogUtil.log("playing " + (mCurrentPlaybackRate != null ? mCurrentPlaybackRate.getUrl() : ""));
    }
}
