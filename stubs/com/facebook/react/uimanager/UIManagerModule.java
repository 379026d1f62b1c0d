package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;

/**
 * Stand-in for React Native's UI manager module: it knows the registered view managers and root
 * views, and makes the native view of a JS component where JS asks for one (createView), the
 * view's id being its tag. Its event dispatcher carries view events to JS.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ViewManager> viewManagers;
    private final EventDispatcher eventDispatcher;
    private final SparseArray<ViewGroup> rootViews = new SparseArray<>();

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        this.viewManagers = viewManagers;
        this.eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public void addRootView(int rootTag, ViewGroup rootView) {
        rootViews.put(rootTag, rootView);
    }

    public void removeRootView(int rootTag) {
        rootViews.remove(rootTag);
    }

    @SuppressWarnings("unchecked")
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        ViewGroup root = rootViews.get(rootViewTag);
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(className)) {
                View view = manager.createView(new ThemedReactContext(getReactApplicationContext(), root.getContext()));
                view.setId(tag);
                if (props != null)
                    manager.updateProperties(view, props);
                root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return;
            }
        }
        throw new IllegalArgumentException("No view manager for " + className);
    }
}
