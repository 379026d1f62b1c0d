package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Stand-in for React Native's host: owns the app's one instance manager, made from its packages. */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null)
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        return reactInstanceManager;
    }

    public boolean hasInstance() {
        return reactInstanceManager != null;
    }

    protected abstract List<ReactPackage> getPackages();
}
