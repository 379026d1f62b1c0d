/*
 * Tests the two-tab screen of a user's threads and replies against a local server started and
 * stopped around each test. The tab helper finds a tab's fragment by tag and gives its view only
 * while that fragment is shown, so null means the tab is hidden. The first test opens the screen
 * from user 1's page, checks both tabs, switches to replies and recreates the activity to see that
 * tab kept. The second posts 21 replies and checks that reaching row 19 of the replies tab brings
 * in the 21st.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static com.duowan.bbs.activity.ForumTests.awaitRows;
import static com.duowan.bbs.activity.ForumTests.row;
import static com.duowan.bbs.activity.ForumTests.tap;
import static com.duowan.bbs.activity.ForumTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.Events;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.event.ReplyThreadEvent;
import com.duowan.login.LoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

/**
 * A user's threads and replies in two tabs, opened from the user's page; the chosen tab survives
 * recreation, and the replies list pages as it scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class UserThreadsActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * A hidden fragment gives null, which is how the tests tell which tab is in front.
     */
    private static View tab(Activity activity, String tag) {
        Fragment fragment = ((UserThreadsActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.isHidden() ? null : fragment.getView();
    }

    @Test
    public void threadsAndRepliesTabsAndTheTabKeptAfterRecreation() {
        Activity caller = caller();
        UserCenterActivity.start(caller, 1);
        UserCenterActivity page = launch(UserCenterActivity.class);
        tap(page, R.id.rl_threads);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // Building through a controller from the intent the user page started, rather than with
        // launch, keeps the controller so the same activity can be recreated later.
        ActivityController<UserThreadsActivity> controller = Robolectric.buildActivity(UserThreadsActivity.class, intent).setup();
        UserThreadsActivity threads = controller.get();
        assertEquals("TA的帖子", text(threads, R.id.tv_title));
        assertEquals("TA的回复", text(threads, R.id.tv_replies_tab));
        // User 1's threads tab holds two rows, and tapping the first starts the thread screen.
        RecyclerView list = awaitRows(tab(threads, "userThreadsFragment"), 2);
        tap(row(list, 0));
        assertEquals(ThreadActivity.class.getName(), shadowOf(threads).getNextStartedActivity().getComponent().getClassName());

        tap(threads, R.id.fl_replies_tab);
        awaitRows(tab(threads, "userRepliesFragment"), 1);
        // Choosing the replies tab hides the threads fragment.
        assertEquals(null, tab(threads, "userThreadsFragment"));

        // recreate tears the activity down and builds it again from its saved state; idling the
        // main looper lets posted fragment work finish before the tabs are read.
        threads = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, tab(threads, "userThreadsFragment"));
        awaitRows(tab(threads, "userRepliesFragment"), 1);
        // The replies tab header is still selected after the rebuild.
        assertTrue(threads.findViewById(R.id.fl_replies_tab).isSelected());
    }

    @Test
    public void repliesListLoadsTheNextPageAtItsEnd() {
        LoginUser me = signIn("poster", "发帖人");
        // Events.record captures posted events so each replyThread can be awaited in turn; stop
        // ends the recording before the screens load.
        Events events = Events.record();
        for (int i = 0; i < 21; i++) {
            ApiClient2.replyThread(1, "第" + i + "条", null);
            events.next(ReplyThreadEvent.class);
        }
        events.stop();
        Activity caller = caller();
        UserThreadsActivity.start(caller, me.getUserId());
        UserThreadsActivity threads = launch(UserThreadsActivity.class);
        tap(threads, R.id.fl_replies_tab);
        // The first load holds 20 rows, so the 21st reply can only arrive as a second page.
        RecyclerView list = awaitRows(tab(threads, "userRepliesFragment"), 20);
        row(list, 0);
        list.scrollToPosition(19);
        // Row 19 is the last of the first 20; once it is laid out after the scroll, the list is
        // expected to fetch the next page and reach 21 rows.
        row(list, 19);
        awaitRows(tab(threads, "userRepliesFragment"), 21);
    }
}
