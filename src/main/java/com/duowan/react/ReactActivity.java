package com.duowan.react;

import com.duowan.BaseFragmentActivity;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The host of React Native pages (AppReactFragment): hands its fragments the app's ReactNativeHost,
 * which is shared by every page so there is one React instance.
 */
public class ReactActivity extends BaseFragmentActivity {

    private static ReactNativeHost sReactNativeHost;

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
    protected void onDestroy() {
        super.onDestroy();
        // The native modules must not keep opening screens from an activity that is gone.
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(this);
        }
    }
}
