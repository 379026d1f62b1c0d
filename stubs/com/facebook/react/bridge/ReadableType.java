package com.facebook.react.bridge;

/** Stand-in for React Native's bridge: the kinds of value JS sends. */
public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
