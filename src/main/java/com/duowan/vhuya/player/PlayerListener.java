/*
 * The control and query calls that a controller makes on a player view: playback, fullscreen,
 * source and rate changes, player lifecycle, state checks, duration and position.
 */
package com.duowan.vhuya.player;

public interface PlayerListener {
    public void start();
    public void pause();
    public void stop();
    public void seekTo(int pos);
    public void fullscreen(boolean isFullscreen);

    public void setVideoPath(String url);


    public void changeVideoRate(String videopath);

    public void releasePlayer();

    public void reCreatePlayer();

    public boolean isPlaying();

    public boolean isInPlaybackState();

    public int getDuration();

    public int getCurrentPosition();

}
