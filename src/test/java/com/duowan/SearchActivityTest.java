/*
 * Opens the search page from the main screen's search icon and checks, through the logged calls
 * into JS, which keyword the React Native page is run with. Native input must rerun the page with
 * the typed keyword: the go button, the IME search action and a hardware Enter. Calls arriving
 * from JS through ReactCallNativeModule must set the hint, fill the field or start the right
 * detail screen. After each step the main looper is idled so posted work runs before the
 * assertions.
 */
package com.duowan;

import static com.duowan.MainActivityTest.launched;
import static com.duowan.MainActivityTest.pastSplash;
import static com.duowan.MainActivityTest.shown;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.started;
import static com.duowan.react.ReactActivityTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.duowan.react.ReactCallNativeModule;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ArticleTestCase {

    /** The last call into JS, as the React Native stand-in logs it. */
    private static String lastJsCall() {
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("ReactNativeJS");
        // Reads the newest entry; if nothing has been logged yet, the list is empty and get throws
        // IndexOutOfBoundsException.
        return calls.get(calls.size() - 1).msg;
    }

    @Test
    public void searchIconOpensTheSearchPageWhichGetsTheKeywordAndOpensResults() {
        MainActivity main = launched(false).get();
        pastSplash(main);
        shown(main.getWindow().getDecorView(), R.id.iv_search).performClick();
        SearchActivity activity = launch(SearchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ReactRootView page = (ReactRootView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(page.isShown());
        assertEquals("Search", page.getJSModuleName());
        // The first run carries no keyword, only type 0.0 and the root tag.
        assertEquals("AppRegistry.runApplication[Search, {rootTag=1.0, initialProps={type=0.0}}]", lastJsCall());

        EditText field = (EditText) activity.findViewById(R.id.search_keyword);
        activity.findViewById(R.id.search_go).performClick();
        // Pressing go with an empty field and no hint must not call JS again, so the log still
        // holds only the initial run.
        assertEquals(1, ShadowLog.getLogsForTag("ReactNativeJS").size());
        field.setText("卡组");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The IME search action reruns the page with the typed keyword added to its initial props,
        // beside the type.
        assertEquals("AppRegistry.runApplication[Search, {rootTag=1.0, initialProps={keyword=卡组, type=0.0}}]", lastJsCall());
        // a hardware Enter, down and up, hands the keyword over once
        int calls = ShadowLog.getLogsForTag("ReactNativeJS").size();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(calls + 1, ShadowLog.getLogsForTag("ReactNativeJS").size());

        ReactCallNativeModule module = activity.getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(ReactCallNativeModule.class);
        field.setText("");
        // With the field emptied, the hot keyword sent from JS becomes the field's hint, and
        // pressing go then searches with that hint.
        module.reactCallNative("REACT_CALL_NATIVE_SEARCH_FIRST_HOT_KEYWORD", js("{\"firstHotKeyword\":\"冠军\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("冠军", field.getHint().toString());
        activity.findViewById(R.id.search_go).performClick();
        assertEquals("AppRegistry.runApplication[Search, {rootTag=1.0, initialProps={keyword=冠军, type=0.0}}]", lastJsCall());
        // A keyword chosen in JS is written into the field, and the page is rerun with it.
        module.reactCallNative("REACT_CALL_NATIVE_SEARCH_KEYWORD_SELECTED", js("{\"keyword\":\"教学\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("教学", field.getText().toString());
        assertEquals("AppRegistry.runApplication[Search, {rootTag=1.0, initialProps={keyword=教学, type=0.0}}]", lastJsCall());

        // An article result with url type 1 and id 1004 must start NewsDetailActivity carrying
        // that id as CommentListFragment.EXTRA_ID. A video result must start VideoDetailActivity
        // carrying its vid.
        module.reactCallNative("REACT_CALL_NATIVE_SEARCH_RESULT_SELECTED", js("{\"rowData\":{\"channelId\":\"lol\",\"url\":{\"type\":1,\"id\":\"1004\"}}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1004", started(NewsDetailActivity.class).getStringExtra(CommentListFragment.EXTRA_ID));
        module.reactCallNative("REACT_CALL_NATIVE_SEARCH_RESULT_VIDEO_SELECTED", js("{\"rowData\":{\"vid\":\"3001\",\"video_title\":\"冠军赛决赛第三局\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3001", started(VideoDetailActivity.class).getStringExtra("vid"));
    }
}
