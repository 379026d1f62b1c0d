package com.facebook.react.uimanager.events;

/** Stand-in for React Native's listener told of each event as it is dispatched. */
public interface EventDispatcherListener {
    void onEventDispatch(Event event);
}
