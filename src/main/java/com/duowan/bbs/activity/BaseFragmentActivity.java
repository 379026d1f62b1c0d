package com.duowan.bbs.activity;

import com.duowan.login.LoginBaseActivity;
import com.yy.hiidostatis.api.HiidoSDK;

/**
 * Base of the app's activities: the status bar tint, getPaddingView() and getStatusBarBgRes()
 * of LoginBaseActivity, and how a paused page is reported to the statistics.
 */
public class BaseFragmentActivity extends LoginBaseActivity {

    public static final HiidoSDK.PageActionReportOption REPORT =
            HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME;
}
