package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for React Native's root view: a FrameLayout that records the component it was asked to
 * start and its launch options, and attaches itself to the instance manager, which runs the
 * component (see ReactInstanceManager). JS does not render here, so the view shows only the
 * native views the UI manager puts in it.
 */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.launchOptions = launchOptions;
        if (!reactInstanceManager.hasStartedCreatingInitialContext())
            reactInstanceManager.createReactContextInBackground();
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            reactInstanceManager = null;
        }
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}
