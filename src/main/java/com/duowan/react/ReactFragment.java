package com.duowan.react;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.BaseFragment;
import com.duowan.R;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.AppRegistry;

/**
 * Hosts a ReactRootView and starts the React application only once the fragment is both resumed
 * and marked visible to the user, so pages that are not yet shown do not render.
 */
public abstract class ReactFragment extends BaseFragment {

    private static final String TAG = ReactFragment.class.getSimpleName();

    @Nullable
    private ReactRootView mReactRootView;

    /**
     * Set on the first start so the root view is started at most once, even though both onResume
     * and setUserVisibleHint can call startReactApplication. Cleared with the view, so a recreated
     * view is started again.
     */
    private boolean mStarted;

    /**
     * Returns props which are passed into JS calling
     * {@link AppRegistry#runApplication}.
     */
    @Nullable
    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        // The host activity must be a ReactActivity, or this cast throws ClassCastException.
        return ((ReactActivity) (getActivity())).getReactNativeHost();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView " + this);

        View view = inflater.inflate(R.layout.fragment_react, container, false);
        mReactRootView = (ReactRootView) view.findViewById(R.id.react_root_view);
        return view;
    }

    private void startReactApplication() {
        if (!mStarted) {
            mStarted = true;

            // The view is made visible at alpha 0 and then animated to 1, so the content fades in.
            mReactRootView.setVisibility(View.VISIBLE);
            mReactRootView.setAlpha(0f);
            mReactRootView.animate().alpha(1f);
            mReactRootView.startReactApplication(
                    getReactNativeHost().getReactInstanceManager(),
                    getMainComponentName(),
                    getLaunchOptions());
        }
    }

    /**
     * Re-runs the main component with new props in the JS context that is already running,
     * targeting this root view by passing its id as rootTag. This does nothing if there is no
     * instance or no active catalyst instance. Null launchOptions sends an empty props map.
     */
    public void onNewLaunchOptions(Bundle launchOptions) {
        if (getReactNativeHost().hasInstance()) {
            ReactContext reactContext =
                    getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            if (reactContext != null &&
                    reactContext.hasActiveCatalystInstance()) {
                CatalystInstance catalystInstance = reactContext.getCatalystInstance();
                WritableMap initialProps =
                        launchOptions != null ? Arguments.fromBundle(launchOptions) : Arguments.createMap();
                WritableNativeMap appParams = new WritableNativeMap();
                appParams.putDouble("rootTag", mReactRootView.getId());
                appParams.putMap("initialProps", initialProps);
                catalystInstance.getJSModule(AppRegistry.class).runApplication(
                        getMainComponentName(), appParams);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v(TAG, "onResume " + this);

        if (getUserVisibleHint()) {
            startReactApplication();
        }

        // Resumes the instance manager only if it already exists, so a resume never creates one.
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostResume(getActivity(), null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requires isResumed() so that a visibility hint arriving before onResume does not start
        // the app early; onResume starts it instead.
        if (isVisibleToUser && isResumed()) {
            startReactApplication();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.v(TAG, "onPause " + this + " isRemoving=" + isRemoving());

        // isRemoving() returns true only when the fragment is no longer in the fragment manager
        // and will be destroyed. In this case, onDestroyView() will be called next, and we unmount
        // the view.
        if (!isRemoving() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.v(TAG, "onDestroyView " + this);

        // Unmount before dropping the reference. The field stays null until the next onCreateView.
        mReactRootView.unmountReactApplication();
        mReactRootView = null;
        mStarted = false;
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    protected abstract String getMainComponentName();
}
