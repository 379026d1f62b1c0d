/*
 * A pull-to-refresh container for React Native with a RefreshHeaderView header. Refreshing state
 * set before the first layout is held back and applied once layout has run. When the base class
 * intercepts a touch, React Native is told that a native gesture has started.
 */
package com.duowan.view.dwrefresh;

import android.view.MotionEvent;

import com.duowan.view.PullRefreshLayout;
import com.duowan.view.RefreshHeaderView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.NativeGestureUtil;

public class DWRefreshLayout extends PullRefreshLayout {
    private boolean mRefreshing;
    private boolean mDidLayout;

    public DWRefreshLayout(ReactContext context) {
        super(context);
        // The same header instance both draws the pull indicator and receives the layout's change
        // callbacks.
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(getContext());
        setHeader(refreshHeaderView);
        setOnChangeListener(refreshHeaderView);

    }


    @Override
    public void setRefreshing(boolean refreshing) {
        // Stored even when not applied, so that onLayout can replay the latest requested value.
        mRefreshing = refreshing;
        // Until the first layout pass, only remember the requested state
        if (mDidLayout) {
            super.setRefreshing(refreshing);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once: for example, a true set before the first layout is stored, then passed to the
        // base class here.
        if (!mDidLayout) {
            mDidLayout = true;
            setRefreshing(mRefreshing);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (super.onInterceptTouchEvent(ev)) {
            // Lets React Native's touch handling know that this native view has taken over the
            // gesture.
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
            intercept = true;
        }
        return intercept;
    }
}
