/*
 * Callbacks for playback events: seeking, pausing, stopping, buffering progress, playing,
 * completion and fullscreen changes.
 */
package com.duowan.vhuya.listener;

public interface PlaybackEventListener
{
    void onSeekTo(int seekTime);
    void onVideoPause();
    void onVideoStop();
    void onBuffering(int percent);
    void onPlaying();
    void onVideoComplete();
    void onFullscreen(boolean isFullscreen);
}
