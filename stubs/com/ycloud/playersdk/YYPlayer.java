package com.ycloud.playersdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Stand-in for the ycloud video player (a decoder and renderer, not rebuilt): a plain black View.
 * playUrl loads the address on a background thread (through the JVM's proxy setting, like any
 * HTTP call here) and reports on the main looper as a player does: buffering, each data chunk,
 * then the first frame's size and "started", then progress every second while playing, and the
 * end. A load that fails reports 8, an address that is not http(s) 7. The length (1 to 5 minutes)
 * and the 16:9 frame size are derived from the address.
 * Pause, play, stop, seek and release keep the position, length and state consistent.
 */
public class YYPlayer extends BasePlayer {

    private static final int IDLE = 0, LOADING = 1, PLAYING = 2, PAUSED = 3, STOPPED = 4, ENDED = 5, ERROR = 6;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private OnMessageListener listener;
    private int state = IDLE;
    private int session;
    private long length;
    private long time;
    private long speed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != PLAYING)
                return;
            time = Math.min(length, time + 1000);
            deliver(3, time, length, null);
            if (time >= length) {
                state = ENDED;
                deliver(6, length, 0, null);
            } else {
                main.postDelayed(this, 1000);
            }
        }
    };

    public YYPlayer(Context context, Bundle options) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    /** Statistics and DNS go to services this stand-in does not have; the calls are accepted. */
    public void initPlayerStatistics(int appId, int sceneId, String version, int channel, Object extra) {
    }

    public void useHttpDns(boolean use) {
    }

    public void setFullViewMode(boolean fullViewMode) {
    }

    public void setFullScreenSize(boolean fullScreen) {
        if (fullScreen)
            updateView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    public void resetSurfaceView() {
        view.requestLayout();
    }

    public void updateView(int width, int height, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public void playUrl(final String address) {
        cancel();
        length = 0;
        time = 0;
        final int current = session;
        if (address == null || !(address.startsWith("http://") || address.startsWith("https://"))) {
            state = ERROR;
            send(7, 0, 0, null);
            return;
        }
        state = LOADING;
        send(5, 0, 0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(current, address);
            }
        }, "YYPlayer").start();
    }

    private void load(final int current, String address) {
        long loaded = 0;
        int status = -1;
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            status = connection.getResponseCode();
            if (status != 200)
                throw new IOException("HTTP " + status);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                Bundle chunk = new Bundle();
                chunk.putLong("pos", loaded);
                chunk.putByteArray("data", Arrays.copyOf(buffer, n));
                loaded += n;
                post(current, 10, 0, 0, chunk);
            }
            in.close();
        } catch (IOException e) {
            post(current, 8, status, 0, null);
            return;
        }
        speed = loaded / Math.max(1, System.currentTimeMillis() - start);
        int hash = address.hashCode() & 0x7fffffff;
        final long mediaLength = 60000 + hash % 240 * 1000;
        final long frameWidth = 640 * (1 + hash % 3), frameHeight = frameWidth * 9 / 16;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != session)
                    return;
                length = mediaLength;
                deliver(5, 100, 0, null);
                deliver(9, frameWidth, frameHeight, null);
                start();
            }
        });
    }

    private void start() {
        state = PLAYING;
        send(1, 0, 0, null);
        main.removeCallbacks(tick);
        main.postDelayed(tick, 1000);
    }

    public void play() {
        if (state == PAUSED) {
            start();
        } else if ((state == STOPPED || state == ENDED) && length > 0) {
            time = 0;
            start();
        }
    }

    public void pausePlay() {
        if (state == PLAYING) {
            state = PAUSED;
            main.removeCallbacks(tick);
            send(4, time, 0, null);
        }
    }

    public void stopPlay() {
        if (state == LOADING || state == PLAYING || state == PAUSED) {
            boolean loaded = length > 0;
            cancel();
            time = 0;
            state = loaded ? STOPPED : IDLE;
            send(2, 0, 0, null);
        }
    }

    public void releasePlayer() {
        cancel();
        state = IDLE;
        length = 0;
        time = 0;
    }

    public void setTime(int ms) {
        if (length > 0) {
            time = Math.max(0, Math.min(length, ms));
            send(3, time, length, null);
        }
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isSeekable() {
        return length > 0 && (state == PLAYING || state == PAUSED);
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        return time;
    }

    /** KB/s of the last load. */
    public long getCurrentSpeed() {
        return speed;
    }

    private void cancel() {
        session++;
        main.removeCallbacks(tick);
    }

    private void post(final int current, final int type, final long p1, final long p2, final Bundle bundle) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != session)
                    return;
                if (type == 8)
                    state = ERROR;
                deliver(type, p1, p2, bundle);
            }
        });
    }

    /** Answers to the app's calls arrive later on the main looper, as the player's do. */
    private void send(final int type, final long p1, final long p2, final Bundle bundle) {
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(type, p1, p2, bundle);
            }
        });
    }

    private void deliver(int type, long p1, long p2, Bundle bundle) {
        if (listener != null)
            listener.handleMsg(new MsgParams(type, p1, p2, bundle));
    }
}
