/*
 * Checks that the web screen shows the title it was started with and that the WebView held by its
 * fragment container loads the given address.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.duowan.ArticleTestCase;
import com.duowan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends ArticleTestCase {

    @Test
    public void pageLoadsUnderItsTitle() {
        WebActivity.start(caller(), "http://cr.app.example/baoxiang/", "宝箱");
        WebActivity activity = launch(WebActivity.class);
        assertEquals("宝箱", text(activity.getWindow().getDecorView(), R.id.tv_title));
        // The page is the view of the fragment in the container, cast to WebView; its shadow's
        // last loaded address must be the one passed to start.
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("http://cr.app.example/baoxiang/", shadowOf(page).getLastLoadedUrl());
    }
}
