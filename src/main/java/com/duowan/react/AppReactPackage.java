/*
 * Supplies the React Native bridge with one native module and one view manager, built anew on each
 * call. ReactActivity's shared host lists this as its only package.
 */
package com.duowan.react;

import com.duowan.view.dwrefresh.DWRefreshLayoutManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native side for its React Native pages: the ReactCallNative module and the
 * DWRefreshLayoutAndroid component.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new ReactCallNativeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new DWRefreshLayoutManager());
    }
}
