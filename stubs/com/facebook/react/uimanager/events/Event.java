package com.facebook.react.uimanager.events;

/** Stand-in for React Native's view event: which view, when, its name and how it goes to JS. */
public abstract class Event<T extends Event> {
    private final int viewTag;
    private final long timestampMs;

    protected Event(int viewTag, long timestampMs) {
        this.viewTag = viewTag;
        this.timestampMs = timestampMs;
    }

    public final int getViewTag() {
        return viewTag;
    }

    public final long getTimestampMs() {
        return timestampMs;
    }

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
