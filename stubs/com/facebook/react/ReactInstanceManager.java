/*
 * The context is built in a task posted to the main looper rather than on a background thread, and
 * no JS bundle is loaded, so runApplication and every other JS module call reach only the log
 * through CatalystInstance's proxy; root views attached before that task runs get their
 * application run at its end.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.AppRegistry;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's instance manager. Asked for a context, it makes one on the next pass
 * of the main looper (the JS bundle is not loaded: there is no JS engine), with every native module
 * and view manager the packages register, plus the UI manager. Root views attached to it then get
 * a root tag (1, 11, 21...) as their id, and AppRegistry.runApplication is called for their
 * component with {rootTag, initialProps}.
 */
public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private ReactApplicationContext currentReactContext;
    private boolean creating;
    private Activity currentActivity;
    private int nextRootTag = 1;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    public void createReactContextInBackground() {
        if (creating)
            return;
        creating = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReactApplicationContext context = new ReactApplicationContext(application);
                List<NativeModule> modules = new ArrayList<>();
                List<ViewManager> viewManagers = new ArrayList<>();
                for (ReactPackage reactPackage : packages) {
                    modules.addAll(reactPackage.createNativeModules(context));
                    viewManagers.addAll(reactPackage.createViewManagers(context));
                }
                modules.add(new UIManagerModule(context, viewManagers));
                context.initializeWithInstance(new CatalystInstance(modules));
                if (currentActivity != null)
                    context.onHostResume(currentActivity);
                currentReactContext = context;
                for (ReactRootView rootView : attachedRootViews)
                    runApplication(rootView);
            }
        });
    }

    public boolean hasStartedCreatingInitialContext() {
        return creating;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        if (currentReactContext != null)
            currentReactContext.onHostResume(activity);
    }

    /** The activity stays current while paused, as in React Native. */
    public void onHostPause() {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            if (currentReactContext != null)
                currentReactContext.onHostDestroy();
        }
    }

    void attachRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
        if (currentReactContext != null)
            runApplication(rootView);
    }

    void detachRootView(ReactRootView rootView) {
        if (attachedRootViews.remove(rootView) && currentReactContext != null) {
            currentReactContext.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(rootView.getId());
            currentReactContext.getNativeModule(UIManagerModule.class).removeRootView(rootView.getId());
        }
    }

    private void runApplication(ReactRootView rootView) {
        int rootTag = nextRootTag;
        nextRootTag += 10;
        rootView.setId(rootTag);
        currentReactContext.getNativeModule(UIManagerModule.class).addRootView(rootTag, rootView);
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", rootTag);
        appParams.putMap("initialProps", rootView.getLaunchOptions() != null ? Arguments.fromBundle(rootView.getLaunchOptions()) : Arguments.createMap());
        currentReactContext.getJSModule(AppRegistry.class).runApplication(rootView.getJSModuleName(), appParams);
    }
}
