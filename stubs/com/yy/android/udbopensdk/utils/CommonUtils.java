package com.yy.android.udbopensdk.utils;

import android.os.Build;

/**
 * Stand-in for the YY udb sign-in SDK's device helper. No phone radio here: the 15-digit device
 * number is derived from the build fingerprint and model, so it is stable for one device.
 */
public class CommonUtils {
    public static String getImei() {
        long h = (Build.FINGERPRINT + "/" + Build.MODEL).hashCode() & 0xffffffffL;
        return String.format("86%013d", h * 1000 % 10000000000000L);
    }
}
