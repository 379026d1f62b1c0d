/*
 * Registers DWRefreshLayout with React Native under the name DWRefreshLayoutAndroid. It creates
 * instances and maps the enabled and refreshing props onto them. It also turns the layout's
 * refresh callback into a topRefresh event, which JavaScript receives through its onRefresh prop.
 */
package com.duowan.view.dwrefresh;

import com.duowan.view.PullRefreshLayout;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class DWRefreshLayoutManager extends ViewGroupManager<DWRefreshLayout> {


    @Override
    protected DWRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        return new DWRefreshLayout(reactContext);
    }

    @Override
    public String getName() {
        return "DWRefreshLayoutAndroid";
    }


    /**
     * If the prop is removed or never set, the view is re-enabled, because the default is true.
     */
    @ReactProp(name = "enabled", defaultBoolean = true)
    public void setEnabled(DWRefreshLayout view, boolean enabled) {
        view.setEnabled(enabled);
    }


    /**
     * No default is given, so a removed prop resets to false; the view itself holds the value
     * until its first layout.
     */
    @ReactProp(name = "refreshing")
    public void setRefreshing(final DWRefreshLayout view, boolean refreshing) {

        view.setRefreshing(refreshing);
    }


    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final DWRefreshLayout view) {
        // Each refresh callback dispatches an event that carries this view's id and the current
        // nanoTime as its timestamp.
        view.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reactContext.
                        getNativeModule(UIManagerModule.class).
                        getEventDispatcher().dispatchEvent(new DWRefreshEvent(view.getId(), SystemClock.nanoTime()));
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Events dispatched under the name topRefresh reach the JavaScript handler registered as
        // onRefresh.
        return MapBuilder.<String, Object>
                builder().put("topRefresh", MapBuilder.of(
                "registrationName", "onRefresh")).
                build();
    }
}
