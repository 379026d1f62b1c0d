package com.facebook.react.uimanager.events;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's event dispatcher: listeners hear each event at once, and the event
 * goes to JS's RCTEventEmitter on the next pass of the main looper.
 */
public class EventDispatcher {
    private final ReactContext reactContext;
    private final List<EventDispatcherListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public EventDispatcher(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void dispatchEvent(final Event event) {
        for (EventDispatcherListener listener : new ArrayList<>(listeners))
            listener.onEventDispatch(event);
        main.post(new Runnable() {
            @Override
            public void run() {
                event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
            }
        });
    }

    public void addListener(EventDispatcherListener listener) {
        listeners.add(listener);
    }
}
