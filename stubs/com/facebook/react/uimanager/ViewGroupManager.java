package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** Stand-in for React Native's manager of a native view that holds child views. */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
