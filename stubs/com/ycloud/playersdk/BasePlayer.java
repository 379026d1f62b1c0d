package com.ycloud.playersdk;

import android.os.Bundle;

/**
 * Stand-in for the ycloud player SDK's base: the listener and the message it receives. Types: 1
 * started playing, 2 stopped, 3 progress (param1 position ms, param2 buffered ms), 4 paused, 5
 * buffering (param1 percent), 6 reached the end, 7 bad address, 8 load error (param1 HTTP status
 * or -1), 9 first frame size (param1 width, param2 height), 10 data received (bundle "pos" long,
 * "data" byte[]).
 */
public abstract class BasePlayer {

    public interface OnMessageListener {
        void handleMsg(MsgParams params);
    }

    public static class MsgParams {
        public int type;
        public long param1;
        public long param2;
        public Bundle bundle;

        MsgParams(int type, long param1, long param2, Bundle bundle) {
            this.type = type;
            this.param1 = param1;
            this.param2 = param2;
            this.bundle = bundle;
        }
    }
}
