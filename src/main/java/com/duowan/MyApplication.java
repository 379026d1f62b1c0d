package com.duowan;

import com.duowan.bbs.AppContext;
import com.duowan.helper.CacheHelper;

/**
 * The manifest's application: AppContext's start plus the app's cache folders.
 */
public class MyApplication extends AppContext {

    public static MyApplication getInstance() {
        return (MyApplication) AppContext.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheHelper.init(this);
    }
}
