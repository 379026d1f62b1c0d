package com.facebook.react.uimanager.events;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for React Native's helper that tells JS a native view took over a touch. JS touch
 * handling is not rebuilt, so there is no JS gesture to cancel.
 */
public class NativeGestureUtil {
    public static void notifyNativeGestureStarted(View view, MotionEvent event) {
    }
}
