package com.facebook.react.uimanager.events;

/** Stand-in for React Native's view event: which view, its name and how it goes to JS (the time is not kept). */
public abstract class Event<T extends Event> {
    private final int viewTag;

    protected Event(int viewTag, long timestampMs) {
        this.viewTag = viewTag;
    }

    public final int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
