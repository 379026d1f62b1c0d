package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hiido statistics SDK (an analytics service, not rebuilt): it logs what the app
 * reports (launch, page time per activity, event counts kept in memory) under the tag "HiidoSDK";
 * nothing is sent anywhere.
 */
public class HiidoSDK {

    /** Whether the time of a paused page is reported when the next page resumes. */
    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    private static final String TAG = "HiidoSDK";
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private String currentPage;
    private long resumedAt;
    private final Map<String, Integer> eventTimes = new HashMap<>();

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    /** The option and listener of the real call are not used by the app (it passes null). */
    public synchronized void appStartLaunchWithAppKey(Context context, Object option, Object listener) {
        Context appContext = context.getApplicationContext();
        Log.d(TAG, "launch " + appContext.getPackageName());
    }

    public synchronized void onResume(long uid, Activity activity) {
        currentPage = activity.getClass().getName();
        resumedAt = System.currentTimeMillis();
    }

    public synchronized void onPause(Activity activity, PageActionReportOption option) {
        String page = activity.getClass().getName();
        if (page.equals(currentPage)) {
            long time = System.currentTimeMillis() - resumedAt;
            Log.d(TAG, "page " + page + " " + time + " ms");
            currentPage = null;
        }
    }

    public synchronized void reportTimesEvent(long uid, String eventId) {
        Integer times = eventTimes.get(eventId);
        eventTimes.put(eventId, times == null ? 1 : times + 1);
        Log.d(TAG, "event " + eventId + " x" + eventTimes.get(eventId) + " uid " + uid);
    }
}
