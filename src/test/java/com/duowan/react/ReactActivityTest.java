/*
 * Launches the search page, a ReactActivity whose page fragment sits in fragment_container, and
 * reaches its React context through the host's ReactInstanceManager. Three behaviours are checked.
 * A detached and reattached page builds a new root view for the same JS module.
 * ReactCallNativeModule starts one screen per event name and payload. A DWRefreshLayoutAndroid
 * view created through UIManagerModule sends one refresh event when pulled. js builds the maps
 * these calls take, in the form JS sends them.
 */
package com.duowan.react;

import static com.duowan.Screens.caller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.GalleryActivity;
import com.duowan.NewsDetailActivity;
import com.duowan.R;
import com.duowan.Screens;
import com.duowan.SearchActivity;
import com.duowan.VideoDetailActivity;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.login.LoginWebActivity;
import com.duowan.view.dwrefresh.DWRefreshEvent;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcherListener;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * React Native pages under the stand-in: a recreated page view, the native module JS calls, and the
 * refresh component, on the search page (a ReactActivity hosting AppReactFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class ReactActivityTest {

    private ReactActivity launch() {
        // The search page is started from the caller screen first, and Screens.launch then builds
        // the activity that start produced.
        SearchActivity.start(caller(), 0);
        return Screens.launch(SearchActivity.class);
    }

    private static Fragment page(ReactActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ReactContext reactContext(ReactActivity activity) {
        return activity.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /** A map as JS hands it over: JSON, numbers as doubles. */
    @SuppressWarnings("unchecked")
    public static ReadableMap js(String json) {
        // Gson reads every JSON number as a Double, so a field such as type 1 reaches the native
        // code as 1.0.
        return Arguments.makeNativeMap(new Gson().fromJson(json, Map.class));
    }

    @Test
    public void recreatedViewStartsAgain() {
        ReactActivity activity = launch();
        Fragment page = page(activity);
        View first = page.getView();

        // commitNow runs each transaction at once: detach removes the fragment's view and attach
        // makes a new one, and idle then lets the work posted on the main looper run.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ReactRootView second = (ReactRootView) page.getView();
        // A different view object proves the page was rebuilt, and the module name shows it runs
        // the same JS entry.
        assertNotSame(first, second);
        assertEquals("Search", second.getJSModuleName());
    }

    @Test
    public void reactCallNativeOpensTheScreenOfEachName() {
        ReactActivity activity = launch();
        ReactCallNativeModule module = reactContext(activity).getNativeModule(ReactCallNativeModule.class);
        String video = "{\"vid\":\"v1\",\"video_title\":\"t\",\"opentype\":\"2\"}";
        // Each row holds an event name, a JSON payload and the activity expected to open. The
        // first four rows differ in url.type, and the two video rows differ in opentype: 1 with an
        // article_id is expected to open the news page, 2 the video page.
        Object[][] calls = {
                {"REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_BANNER_SELECTED",
                        "{\"carousel\":{\"channelId\":\"lol\",\"title\":\"b\",\"url\":{\"type\":1,\"id\":\"11\"}}}", NewsDetailActivity.class},
                {"REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_TAG_SELECTED",
                        "{\"tag\":{\"title\":\"活动\",\"url\":{\"type\":2,\"url\":\"http://www.example/a.html\"}}}", LoginWebActivity.class},
                {"REACT_CALL_NATIVE_ARTICLE_LIST_VIEW_CELL_SELECTED",
                        "{\"rowData\":{\"title\":\"帖\",\"url\":{\"type\":3,\"id\":\"42\"}}}", ThreadActivity.class},
                {"REACT_CALL_NATIVE_ARTICLE_TOPIC_VIEW_CELL_SELECTED",
                        "{\"rowData\":{\"articleUrl\":\"http://www.example/g.html\",\"url\":{\"type\":5,\"id\":\"7\"}}}", GalleryActivity.class},
                {"REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED",
                        "{\"rowData\":{\"opentype\":\"1\",\"article_id\":\"13\",\"channelId\":\"lol\"}}", NewsDetailActivity.class},
                {"REACT_CALL_NATIVE_VIDEO_LIST_VIEW_CELL_SELECTED", "{\"rowData\":" + video + "}", VideoDetailActivity.class},
        };
        for (Object[] call : calls) {
            module.reactCallNative((String) call[0], js((String) call[1]));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity takes the oldest started intent off the queue, so each row
            // reads the intent its own call started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // The event name is the failure message, which tells which row went wrong.
            assertEquals((String) call[0], ((Class<?>) call[2]).getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void pullingTheRefreshLayoutDispatchesItsEvent() {
        ReactActivity activity = launch();
        ReactRootView root = (ReactRootView) page(activity).getView();
        UIManagerModule uiManager = reactContext(activity).getNativeModule(UIManagerModule.class);
        final List<Event> events = new ArrayList<>();
        // The listener is added before the view exists, so every event the layout dispatches is
        // recorded.
        uiManager.getEventDispatcher().addListener(new EventDispatcherListener() {
            @Override
            public void onEventDispatch(Event event) {
                events.add(event);
            }
        });
        // Tag 2 is the new view's React tag, placed under the root view; the props enable the
        // layout and start it not refreshing.
        uiManager.createView(2, "DWRefreshLayoutAndroid", root.getId(), js("{\"enabled\":true,\"refreshing\":false}"));
        shadowOf(Looper.getMainLooper()).idle();

        // The created view is found by using its React tag as the id.
        View layout = root.findViewById(2);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to 600 in two moves over 150 ms, then a release, is expected
        // to give exactly one topRefresh DWRefreshEvent for tag 2.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));

        assertEquals(1, events.size());
        assertEquals(DWRefreshEvent.class, events.get(0).getClass());
        assertEquals("topRefresh", events.get(0).getEventName());
        assertEquals(2, events.get(0).getViewTag());
    }
}
