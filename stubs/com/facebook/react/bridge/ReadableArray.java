package com.facebook.react.bridge;

/** Stand-in for React Native's bridge: a JS array as Java reads it (numbers are doubles). */
public interface ReadableArray {
    int size();

    boolean getBoolean(int index);

    double getDouble(int index);

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ReadableType getType(int index);
}
