package com.facebook.react.bridge;

import java.util.Map;

/** Stand-in for React Native's bridge: a native module with the constants it exports to JS. */
public abstract class BaseJavaModule implements NativeModule {
    public Map<String, Object> getConstants() {
        return null;
    }
}
