/*
 * Writes debug messages under one tag; a null message is logged as the text "null".
 */
package com.duowan.vhuya.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "vhuya";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
