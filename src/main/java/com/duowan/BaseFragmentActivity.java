/*
 * Reports pause and resume to HiidoSDK and keeps the public isResumed flag true only between
 * onResume and onPause.
 */
package com.duowan;

import com.yy.hiidostatis.api.HiidoSDK;

public class BaseFragmentActivity extends com.duowan.bbs.activity.BaseFragmentActivity {
    public boolean isResumed;

    @Override
    protected void onPause() {
        super.onPause();
        HiidoSDK.instance().onPause(this, REPORT);
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HiidoSDK.instance().onResume(0L, this);
        isResumed = true;
    }
}
