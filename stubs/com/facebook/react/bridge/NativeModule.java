package com.facebook.react.bridge;

/** Stand-in for React Native's bridge: a Java module that JS calls by its name. */
public interface NativeModule {
    String getName();
}
