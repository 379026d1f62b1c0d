package com.duowan.bbs.util;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

public class PushUtils {

    /**
     * On, the push service keeps quiet all day (00:00 to 23:59); off clears the quiet period.
     */
    public static void setNoDisturbMode(Context context, boolean noDisturb) {
        if (noDisturb) {
            PushManager.setNoDisturbMode(context, 0, 0, 23, 59);
        } else {
            PushManager.setNoDisturbMode(context, 0, 0, 0, 0);
        }
    }
}
