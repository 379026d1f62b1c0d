/*
 * Declares the calls a player view makes on its controller UI: attaching and detaching it, showing
 * or hiding its parts, feeding it progress, duration and rate lists, and asking it to change
 * fullscreen.
 */
package com.duowan.vhuya.player;

import android.graphics.Bitmap;
import android.view.View;

import com.duowan.vhuya.model.VideoPlaybackModel;

import java.util.List;

public interface ControllerViewListener {

    public void attachControllerView(View controllerView);

    public void setControllerEnabled(boolean enabled);

    public void setControllerViewVisibility(boolean show);

    public void setProgress(int progress, int totalProgress);

    public void setDuration(long duration);

    public void updatePausePlayButton();

    /**
     * BasePlayerView sends back-key and double-tap fullscreen toggles here instead of calling
     * setFullscreenMode whenever a listener is set.
     */
    public void setFullscreen(boolean fullscreen);

    public void setTopBarViewVisibility(boolean show);

    public void setLoadingViewVisibility(boolean show);

    public void setThumbnailViewVisibility(boolean show);

    public void setThumbnailImageBitmap(Bitmap bitmap);

    public void setErrorViewVisibility(boolean show, String errMsg);

    public void setVideoRate(List<VideoPlaybackModel.PlaybackRateModel> resultList);

    public void toggleControllerVisibility();

    /**
     * Resizes the controller view to width x height.
     */
    public void updateControllerLayout(int width, int height);

    public void detachControllerView();
}
