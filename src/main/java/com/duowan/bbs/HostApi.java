/*
 * Loads a host implementation by reflection from a fixed class name on first use and forwards
 * toMine to it, doing nothing when that class can't be loaded or created.
 */
package com.duowan.bbs;

import android.content.Context;

public class HostApi {
    static IHostApi mTrunkHost;
    public static IHostApi getHost() {
        // A failed load leaves the field null, so every later call tries the reflection again.
        if (mTrunkHost == null) {
            try {
                Class<?> clazz = Class.forName("com.duowan.module_serv.NewMwboxServ");
                mTrunkHost = (IHostApi) clazz.newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mTrunkHost;
    }

    public static void toMine(Context context) {
        IHostApi host = getHost();
        if (host != null) {
            host.toMine(context);
        }
    }

    public interface IHostApi {
        void toMine(Context context);
    }
}
