package com.facebook.react.bridge;

/** Stand-in for React Native's bridge: walks a map's keys. */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
