package com.duowan.react;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.AppReactFragment;
import com.duowan.BaseFragmentActivity;
import com.duowan.R;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Shows one React Native component (AppReactFragment) and hands its fragment the app's
 * ReactNativeHost, which is shared by every page so there is one React instance.
 */
public class ReactActivity extends BaseFragmentActivity {

    private static ReactNativeHost sReactNativeHost;

    public static void start(Context context, String componentName, Bundle launchOptions) {
        Intent intent = new Intent(context, ReactActivity.class);
        intent.putExtra(AppReactFragment.COMPONENT_NAME, componentName);
        intent.putExtra(AppReactFragment.LAUNCH_OPTIONS, launchOptions);
        context.startActivity(intent);
    }

    public ReactNativeHost getReactNativeHost() {
        if (sReactNativeHost == null) {
            sReactNativeHost = new ReactNativeHost(getApplication()) {
                @Override
                protected List<ReactPackage> getPackages() {
                    return Arrays.<ReactPackage>asList(new AppReactPackage());
                }
            };
        }
        return sReactNativeHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, AppReactFragment.newInstance(
                            getIntent().getStringExtra(AppReactFragment.COMPONENT_NAME),
                            getIntent().getBundleExtra(AppReactFragment.LAUNCH_OPTIONS)))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The native modules must not keep opening screens from an activity that is gone.
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(this);
        }
    }
}
