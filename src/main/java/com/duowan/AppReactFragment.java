/*
 * Creates a ReactFragment whose React component name and launch options are carried in its
 * arguments Bundle. newInstance stores both through createBundle, and the two overrides read them
 * back. The overrides therefore expect arguments to have been set, as newInstance does.
 */
package com.duowan;

import android.os.Bundle;

import com.duowan.react.ReactFragment;

import javax.annotation.Nullable;

public class AppReactFragment extends ReactFragment {
    public static final String COMPONENT_NAME = "component_name";
    public static final String LAUNCH_OPTIONS = "launch_options";

    protected static Bundle createBundle(String componentName, Bundle launchOptions) {
        Bundle args = new Bundle();
        args.putString(COMPONENT_NAME, componentName);
        args.putBundle(LAUNCH_OPTIONS, launchOptions);
        return args;
    }

    public static AppReactFragment newInstance(String componentName, Bundle launchOptions) {
        AppReactFragment fragment = new AppReactFragment();
        fragment.setArguments(createBundle(componentName, launchOptions));
        return fragment;
    }

    @Override
    protected String getMainComponentName() {
        return getArguments().getString(COMPONENT_NAME);
    }

    @Nullable
    @Override
    protected Bundle getLaunchOptions() {
        return getArguments().getBundle(LAUNCH_OPTIONS);
    }
}
