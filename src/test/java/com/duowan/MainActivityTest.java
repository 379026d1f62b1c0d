/*
 * Exercises MainActivity from a launcher intent against a LocalServer that is started once for the
 * class. Each test stores its controller and activity in the fields, through launch or directly,
 * and the @After method tears that controller down, so every test must set it. Time moves through
 * Events.advanceUntil and main-looper idling. The shown and shownList helpers find the visible
 * list by walking the view tree, drag makes slow swipes, and waitForRows waits for a given data
 * count. The tests cover first start with splash and guide, a splash ending while paused, each
 * bottom tab, paging and pull-to-refresh, double back, and the update dialog.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.helper.AppPreferencesHelper;
import com.duowan.view.FlowLayout;
import com.duowan.view.PullRefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

/**
 * MainActivity launched as the launcher does, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * close() dereferences this, so a test that never assigns it fails in teardown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @After
    public void close() {
        // Walks the activity down in lifecycle order, so every test ends with its activity
        // destroyed.
        controller.pause().stop().destroy();
    }

    private void launch(boolean firstStart) {
        controller = launched(firstStart);
        activity = controller.get();
    }

    /** MainActivity launched as the launcher does. */
    static ActivityController<MainActivity> launched(boolean firstStart) {
        // Written before the build because the start shown depends on it: true leads to the guide,
        // false to the plain splash.
        AppPreferencesHelper.saveBooleanPreferenceByKey("is_first_start_app", firstStart);
        // A MAIN intent in the LAUNCHER category with an explicit component, so the activity sees
        // the intent a home screen would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // already resumed and shown.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Launches a later start and lets the splash run out. */
    private void launchPastSplash() {
        launch(false);
        pastSplash(activity);
    }

    /** Lets the splash of a later start run out. */
    static void pastSplash(final MainActivity activity) {
        // Once the container is GONE, the tab content underneath is what the tests see.
        Events.advanceUntil(new Events.Condition() {
            public boolean done() {
                return activity.findViewById(R.id.splash_container).getVisibility() == View.GONE;
            }
        });
    }

    private Fragment tab(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list of the current page of the shown news or video tab. */
    private RecyclerView shownList() {
        return (RecyclerView) shown(activity.getWindow().getDecorView(), R.id.recycler_view);
    }

    /**
     * Depth-first search that returns the first shown view with the id, taking children in order.
     * A view that is not shown returns null at once, so hidden tabs and off-screen pages are
     * skipped along with everything under them, and only the list the user can see is found.
     */
    static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A slow finger drag over the view, from one height to another. The looper runs before it, not
     * after, so what the release starts is seen before a quick reply from the server ends it.
     */
    private static void drag(View view, int fromY, int toY) {
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Five moves 500 ms apart, each one fifth further along. From 300 to 50 they land at 250,
        // 200, 150, 100 and 50, and the up follows at 3000 ms.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 500, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 3000, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Counts data rows through RecyclerViewAdapter.getDataCount, not the adapter's item count. A
     * null list simply keeps the wait going while no list is shown.
     */
    private void waitForRows(final int dataRows) {
        Events.advanceUntil(new Events.Condition() {
            public boolean done() {
                RecyclerView list = shownList();
                return list != null && ((RecyclerViewAdapter) list.getAdapter()).getDataCount() == dataRows;
            }
        });
    }

    @Test
    public void firstStartShowsSplashThenGuideThenNewsTab() {
        launch(true);
        // Checked straight after setup, before any time passes, while the splash still covers the
        // screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        Events.advanceUntil(new Events.Condition() {
            public boolean done() {
                // The guide's finish button only becomes shown after the splash's first phase, so
                // the wait is for that rather than for a fixed time.
                return activity.findViewById(R.id.btn_finish_guide).isShown();
            }
        });
        assertTrue(activity.findViewById(R.id.viewpager).isShown());
        activity.findViewById(R.id.btn_finish_guide).performClick();
        Events.advanceUntil(new Events.Condition() {
            public boolean done() {
                return activity.findViewById(R.id.splash_container).getVisibility() == View.GONE;
            }
        });
        // The default passed is true, so the assertion passes only if a false was actually
        // written.
        assertFalse(AppPreferencesHelper.loadBooleanPreferenceByKey("is_first_start_app", true));
        // 255 is a fully opaque background for the tab bar once the guide is gone.
        assertEquals(255, activity.findViewById(R.id.main_tab_container).getBackground().getAlpha());
        assertTrue(activity.findViewById(R.id.main_tab_news).isSelected());
        waitForRows(7);
    }

    @Test
    public void splashEndingWhilePausedLeavesOnResume() {
        AppPreferencesHelper.saveBooleanPreferenceByKey("is_first_start_app", false);
        // shown only after the pause, so the splash's fades run out while paused
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().visible();
        activity = controller.get();
        // Reads a private field by reflection: the splash has already finished while paused, yet
        // the container at 310 is still visible.
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "isSplashFinishEnd"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        // Resuming carries out the hiding that was held back while paused.
        controller.resume();
        assertEquals(View.GONE, activity.findViewById(R.id.splash_container).getVisibility());
    }

    @Test
    public void eachTabShowsItsContent() {
        launchPastSplash();
        activity.findViewById(R.id.main_tab_video).performClick();
        // carousel, links and the channel's four videos
        waitForRows(2 + 4);
        RecyclerView videos = shownList();
        // Row 0 is the carousel, row 1 the links flow layout, and row 2 the first video.
        assertTrue(videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.carousel_view).isShown());
        FlowLayout links = (FlowLayout) videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_tags);
        assertTrue(links.isShown());
        assertTrue(links.getChildCount() > 0);
        assertTrue(videos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_flow_item_view).isShown());
        activity.findViewById(R.id.main_tab_bxcx).performClick();
        // Idling lets the tab's fragment transaction run, so its view exists and is shown before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) tab("bxcx_tag").getView();
        assertTrue(page.isShown());
        // The WebView shadow records the last URL loaded, and here that is the tab's start page.
        assertEquals("http://cr.app.example/baoxiang/", shadowOf(page).getLastLoadedUrl());
        activity.findViewById(R.id.main_tab_recommender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page fetched at 329 is still held, so this checks that switching tabs hides the
        // previous tab's view.
        assertFalse(page.isShown());
        assertEquals("http://cr.app.example/Mdesknewlist/index.html", shadowOf((WebView) tab("recommender_tag").getView()).getLastLoadedUrl());
        activity.findViewById(R.id.main_tab_bbs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View forum = tab("bbs_tag").getView();
        assertTrue(forum.isShown());
        // the forum's two threads under its name
        Events.advanceUntil(new Events.Condition() {
            public boolean done() {
                // This waits on the adapter's item count, not getDataCount, because the forum list
                // is a different adapter.
                return ((RecyclerView) forum.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("玩家交流", ((TextView) forum.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.main_tab_mine).isSelected());
        assertTrue(tab("mine_tag").getView().isShown());
        assertFalse(tab("bbs_tag").getView().isShown());
        activity.findViewById(R.id.main_tab_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab("news_tag").getView().isShown());
        assertFalse(tab("mine_tag").getView().isShown());
    }

    @Test
    public void newsListPagesRefreshesAndOpensAnArticle() {
        launchPastSplash();
        // carousel, links and the first five of the channel's seven articles
        waitForRows(7);
        RecyclerView list = shownList();
        // Ten upward drags of 250 pixels scroll to the end of the list and bring in the next page,
        // after which the data count becomes 9: two header rows plus all seven articles.
        for (int i = 0; i < 10; i++) {
            drag(list, 300, 50);
        }
        waitForRows(9);
        PullRefreshLayout refresh = (PullRefreshLayout) list.getParent();
        // Stops any leftover scroll so the jump to the top holds and the pull starts from there.
        list.stopScroll();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A 550-pixel pull down on the refresh layout. Because drag runs the looper before the
        // gesture and not after, refreshing can be observed before the reply ends it.
        drag(refresh, 50, 600);
        assertTrue(refresh.isRefreshing());
        // The refresh reloads only the first page, so the data count drops back from 9 to 7.
        waitForRows(7);
        assertFalse(refresh.isRefreshing());
        // the fourth article (row 5) has no show type
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the article view inside the row, not the row itself, is what opens the detail
        // screen.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.news_item_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra(CommentListFragment.EXTRA_ID));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        launchPastSplash();
        // The first back only shows the tip toast. The second, with no time advanced in between,
        // falls inside the three-second window and finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.main_back_tips), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionShowsTheDialogAtStart() {
        launchPastSplash();
        // The update check runs at start and shows its dialog as a popup window, so the wait is on
        // the application's latest popup.
        Events.advanceUntil(new Events.Condition() {
            public boolean done() {
                PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return dialog != null && dialog.isShowing();
            }
        });
        TextView title = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_title);
        // The title is the update_title format filled with the version the server reports.
        assertEquals(activity.getString(R.string.update_title, "2.0.3"), title.getText().toString());
    }
}
