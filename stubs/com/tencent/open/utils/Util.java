package com.tencent.open.utils;

import android.content.Context;

/** Stand-in for the QQ SDK's helper: the QQ client counts as installed and able to share. */
public class Util {
    public static boolean isMobileQQSupportShare(Context context) {
        return true;
    }
}
