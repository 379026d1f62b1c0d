/*
 * Exercises inline video playback on the main screen's video tab against the local server, in one
 * test whose stages build on each other: a cover tap plays in an overlay above the list, two more
 * taps go full screen, the player's back button returns, and scrolling the cover off screen stops
 * playback.
 */
package com.duowan;

import static com.duowan.MainActivityTest.launched;
import static com.duowan.MainActivityTest.pastSplash;
import static com.duowan.MainActivityTest.shown;
import static com.duowan.vhuya.PlayerTestSupport.controllerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.vhuya.player.PlayerView;
import com.duowan.view.ScrollableViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoListFragmentTest {

    /**
     * The server is started once for the whole class rather than per test, and the class has a
     * single test.
     */
    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void aCoverPlaysInPlaceDoubleTapGoesFullScreenAndScrollingAwayStops() throws Exception {
        final MainActivity activity = launched(false).get();
        pastSplash(activity);
        activity.findViewById(R.id.main_tab_video).performClick();
        // The list is filled by a network answer, so the condition holds only once both the
        // recycler and at least one item view are shown.
        Events.advanceUntil(new Events.Condition() {
            @Override
            public boolean done() {
                View list = shown(activity.getWindow().getDecorView(), R.id.recycler_view);
                return list != null && shown(list, R.id.video_flow_item_view) != null;
            }
        });
        RecyclerView list = (RecyclerView) shown(activity.getWindow().getDecorView(), R.id.recycler_view);
        View cover = shown(list, R.id.video_flow_item_view).findViewById(R.id.video_cover);
        cover.performClick();
        // The overlay is found in the subtree of the list's grandparent, not in the list itself,
        // and the player is taken as the overlay's first child.
        View overlay = ((View) list.getParent().getParent()).findViewById(R.id.overlay_view);
        final PlayerView player = (PlayerView) ((ViewGroup) overlay).getChildAt(0);
        Events.advanceUntil(new Events.Condition() {
            @Override
            public boolean done() {
                return player.playerController.isPlaying();
            }
        });
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("http://media.example/3001/1.mp4", player.mUrl);

        // Two clicks in a row, then draining the main looper, switch to full screen; landscape
        // orientation, a hidden tab bar and a hidden title bar are what the test checks for.
        cover.performClick();
        cover.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.main_tab_container).getVisibility());
        View pager = list;
        // Walks up from the list to the enclosing ScrollableViewPager, then further up to the
        // first ancestor that contains the title bar.
        while (!(pager instanceof ScrollableViewPager)) {
            pager = (View) pager.getParent();
        }
        View tabPage = pager;
        while (tabPage.findViewById(R.id.ll_title_bar) == null) {
            tabPage = (View) tabPage.getParent();
        }
        assertEquals(View.GONE, tabPage.findViewById(R.id.ll_title_bar).getVisibility());
        long now = SystemClock.uptimeMillis();
        // In full screen the pager returns false for a down event, so it does not handle the
        // gesture, while the video keeps playing.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(player.playerController.isPlaying());

        controllerOf(player).findViewById(R.id.vhuya_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_container).getVisibility());
        assertEquals(View.VISIBLE, tabPage.findViewById(R.id.ll_title_bar).getVisibility());

        // With the w360dp-h640dp-xhdpi qualifiers the window is 720x1280 px, so scrolling 1500 px
        // moves the first cover past the top of a list no taller than 1280 px.
        list.scrollBy(0, 1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(player.playerController.isPlaying());
    }
}
