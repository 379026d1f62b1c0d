package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for React Native's context: the app context joined to the running instance (its
 * modules) and to the activity the instance manager was last resumed with.
 */
public class ReactContext extends ContextWrapper {
    private CatalystInstance catalystInstance;
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public boolean hasActiveCatalystInstance() {
        return catalystInstance != null;
    }

    public CatalystInstance getCatalystInstance() {
        return catalystInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return getCatalystInstance().getJSModule(jsInterface);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return getCatalystInstance().getNativeModule(nativeModuleInterface);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy() {
        currentActivity = null;
    }
}
