/*
 * Base for players that turn their events into one callback. A subclass calls callback with a
 * TYPE_ code and two int params, and the registered listener gets them packed in a PlayerParams.
 */
package com.duowan.vhuya.player;

/**
 * Reports a media player's events to one listener as numbered callbacks.
 */
public abstract class BaseMediaPlayer {
    /**
     * Event codes carried in PlayerParams.type. What param1 and param2 mean depends on the code:
     * HuyaPlayer sends position and buffered length with TYPE_TIME, and width and height with
     * TYPE_SIZE.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_PREPARED = 2;
    public static final int TYPE_BUFFERING = 3;
    public static final int TYPE_PLAYING = 4;
    public static final int TYPE_TIME = 5;
    public static final int TYPE_PAUSED = 6;
    public static final int TYPE_STOPPED = 7;
    public static final int TYPE_COMPLETED = 8;
    public static final int TYPE_SIZE = 9;
    public static final int TYPE_ERROR = 11;

    public interface PlayerListener {
        void playerCallback(PlayerParams params);
    }

    public static class PlayerParams {
        public int type;
        public int param1;
        public int param2;
    }

    private PlayerListener mPlayerListener;

    public void setPlayerListener(PlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    /**
     * With no listener the event is dropped. Otherwise a fresh PlayerParams is built for every
     * event, so a listener may keep one.
     */
    protected void callback(int type, int param1, int param2) {
        if (mPlayerListener != null) {
            PlayerParams params = new PlayerParams();
            params.type = type;
            params.param1 = param1;
            params.param2 = param2;
            mPlayerListener.playerCallback(params);
        }
    }
}
