package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu push's PushManager (a push service, not rebuilt): it records whether push
 * work was started, resumed or stopped and with which api key; no message is ever pushed.
 */
public class PushManager {

    private static String apiKey;
    private static boolean working;

    public static synchronized void startWork(Context context, int loginType, String key) {
        apiKey = key;
        working = true;
        Log.d("PushManager", "start " + context.getPackageName() + " key " + key + " type " + loginType);
    }

    public static synchronized void resumeWork(Context context) {
        // Resuming needs an earlier startWork, as the service is bound to its api key.
        working = apiKey != null;
    }

    public static synchronized void stopWork(Context context) {
        working = false;
    }
}
