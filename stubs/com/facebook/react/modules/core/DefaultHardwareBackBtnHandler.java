package com.facebook.react.modules.core;

/** Stand-in for React Native's hook that runs the activity's own back handling when JS does not. */
public interface DefaultHardwareBackBtnHandler {
}
