package com.facebook.react.common;

/** Stand-in for React Native's clock. */
public class SystemClock {
    public static long nanoTime() {
        return System.nanoTime();
    }
}
