/*
 * Drives the picture gallery screen for one article through Robolectric. It starts the gallery
 * with an id and page URL, then waits until the comment footer turns visible, which marks the
 * loaded state. It then checks the page count, the "n/total" counter, and the title and
 * description of the page shown. Two taps on the current picture toggle the description bar.
 * Clicks on the footer's count and share button are checked by the screen each one starts, using
 * the Screens helpers for intents and ArticleTestCase's waitFor and text for waiting and reading
 * views.
 */
package com.duowan;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.samples.zoomable.ZoomableDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import duowan.com.sharesdk.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends ArticleTestCase {

    @Test
    public void picturesPageWithDescriptionAndCommentCount() throws Exception {
        // The URL given here comes back later as the comment list's EXTRA_ARTICLE_URL, so both
        // places must change together.
        GalleryActivity.start(caller(), "2001", "http://apps.example/gallery/2001.html");
        final GalleryActivity activity = launch(GalleryActivity.class);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.image_gallery_view_pager);
        // The page count, title and description come from loaded data, so reading them before the
        // footer shows would race the load.
        waitFor(new Events.Condition() {
            @Override
            public boolean done() {
                return activity.findViewById(R.id.news_comment_footer_fl).getVisibility() == View.VISIBLE;
            }
        });
        // Four pages, so the first page's counter reads "1/4" and the next one "2/4".
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1/4", text(activity.getWindow().getDecorView(), R.id.tv_page));
        assertEquals("骑士", text(activity.getWindow().getDecorView(), R.id.tv_title));
        pager.setCurrentItem(1);
        // Runs the queued main-looper work so the counter and description reflect page 2 before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/4", text(activity.getWindow().getDecorView(), R.id.tv_page));
        assertEquals("攻击速度降低", text(activity.getWindow().getDecorView(), R.id.tv_intro));

        // a tap on the picture hides the description, another shows it again
        ZoomableDraweeView picture = (ZoomableDraweeView) pager.getChildAt(1).findViewById(R.id.image_gallery_page_image);
        // Each tap ends with a simulated second of looper time, so the description's visibility
        // has settled before it is checked.
        tap(picture);
        assertEquals(View.GONE, activity.findViewById(R.id.desc_view).getVisibility());
        tap(picture);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.desc_view).getVisibility());

        // The count is read as text; this article is expected to have no comments.
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.news_comment_total));
        activity.findViewById(R.id.news_comment_total).performClick();
        Intent comments = started(CommentListActivity.class);
        assertEquals("http://apps.example/gallery/2001.html", comments.getStringExtra(CommentListFragment.EXTRA_ARTICLE_URL));
        activity.findViewById(R.id.news_comment_share).performClick();
        started(ShareActivity.class);
    }

    /**
     * Sends a down and an up at (50, 50) 50 ms apart, sharing one down time. It then idles the
     * looper for one simulated second so delayed tap handling has run before the caller checks the
     * result, such as a gesture detector confirming a single tap once its double-tap timeout has
     * passed.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
