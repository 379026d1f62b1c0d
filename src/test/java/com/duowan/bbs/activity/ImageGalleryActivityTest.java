/*
 * Runs the gallery from a NewsTagActivity, with text and waitFor inherited from the base class,
 * and starts it at the second of three URLs, the thumbnail one.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.ArticleTestCase;
import com.duowan.Events;
import com.duowan.NewsTagActivity;
import com.duowan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest extends ArticleTestCase {

    /** Opens at the tapped picture, counts n/m, and swaps a thumbnail for its original on request. */
    @Test
    public void swipeAndShowOriginal() throws Exception {
        NewsTagActivity.start(caller(), "1", "版本", "版本");
        // The tapped URL is the second in the list, so the counter reads 2/3: the one-based
        // position over the list size.
        ImageGalleryActivity.start(launch(NewsTagActivity.class), "http://pic.example/b.jpg.thumb.jpg", new ArrayList<>(Arrays.asList(
                "http://pic.example/a.jpg", "http://pic.example/b.jpg.thumb.jpg", "http://pic.example/c.jpg")));
        final ImageGalleryActivity activity = launch(ImageGalleryActivity.class);
        assertEquals("2/3", text(activity.getWindow().getDecorView(), R.id.image_gallery_page));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_origin).getVisibility());
        // The button disappears only once the original has loaded, so the test waits for that
        // rather than checking right after the click.
        activity.findViewById(R.id.btn_origin).performClick();
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return activity.findViewById(R.id.btn_origin).getVisibility() == View.GONE;
            }
        });
        ((ViewPager) activity.findViewById(R.id.image_gallery_view_pager)).setCurrentItem(2);
        assertEquals("3/3", text(activity.getWindow().getDecorView(), R.id.image_gallery_page));
        ((ViewPager) activity.findViewById(R.id.image_gallery_view_pager)).setCurrentItem(1);
        // the original replaced the thumbnail in the list, so it is not offered again
        assertEquals(View.GONE, activity.findViewById(R.id.btn_origin).getVisibility());
    }
}
