package com.duowan.view.dwrefresh;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent when the user pulls a DWRefreshLayout to refresh; JS receives it as onRefresh.
 */
public class DWRefreshEvent extends Event<DWRefreshEvent> {

    public DWRefreshEvent(int viewId, long timestampMs) {
        super(viewId, timestampMs);
    }

    @Override
    public String getEventName() {
        return "topRefresh";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }
}
