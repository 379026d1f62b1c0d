package com.facebook.react.uimanager;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/** Stand-in for React Native's JS module that runs and unmounts registered components. */
public interface AppRegistry extends JavaScriptModule {
    void runApplication(String appKey, WritableMap appParameters);

    void unmountApplicationComponentAtRootTag(int rootTag);
}
