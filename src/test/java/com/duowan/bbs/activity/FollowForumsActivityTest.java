/*
 * Runs against a local server restarted per test: a signed-in user opens user 1's followed forums,
 * checks their order and that a row opens AttentionActivity, signs the second forum, then opens
 * their own list with id 0 and unfollows until it is empty.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static com.duowan.bbs.activity.ForumTests.awaitRows;
import static com.duowan.bbs.activity.ForumTests.row;
import static com.duowan.bbs.activity.ForumTests.tap;
import static com.duowan.bbs.activity.ForumTests.tapPopupItem;
import static com.duowan.bbs.activity.ForumTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.Events;
import com.duowan.bbs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/**
 * A user's followed forums from the user's page, by experience; signing one adds it to the
 * signed-in user's own list, where a long press unfollows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowForumsActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * Reads the name shown in a row, after row has laid out the list.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void signAForumThenUnfollowItFromOwnList() {
        signIn("signer", "签到达人");
        Activity caller = caller();
        UserCenterActivity.start(caller, 1);
        UserCenterActivity page = launch(UserCenterActivity.class);
        tap(page, R.id.rl_forums);
        FollowForumsActivity theirs = launch(FollowForumsActivity.class);
        assertEquals("TA关注的版块", text(theirs, R.id.tv_title));
        RecyclerView list = awaitRows(theirs, 2);
        // The forum with more experience comes first.
        assertEquals("综合讨论", name(list, 0));
        assertEquals("卡组交流", name(list, 1));
        // Tapping the row itself, not its sign button, starts AttentionActivity.
        tap(row(list, 0));
        assertEquals(AttentionActivity.class.getName(), shadowOf(theirs).getNextStartedActivity().getComponent().getClassName());

        tap(row(list, 1).findViewById(R.id.tv_sign));
        // A final copy is needed because the anonymous condition captures it, while list is
        // reassigned later.
        final RecyclerView signed = list;
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return ((TextView) row(signed, 1).findViewById(R.id.tv_sign)).getText().toString().equals("已签到");
            }
        });

        // Id 0 opens the signed-in user's own list, which now holds only the forum just signed.
        FollowForumsActivity.start(caller, 0);
        FollowForumsActivity mine = launch(FollowForumsActivity.class);
        list = awaitRows(mine, 1);
        assertEquals("卡组交流", name(list, 0));
        // The sign button is disabled here, which matches the signing done above.
        assertFalse(row(list, 0).findViewById(R.id.tv_sign).isEnabled());
        row(list, 0).performLongClick();
        tapPopupItem(0);
        // Waiting for zero rows, then seeing the load state view, is how the empty list is
        // checked.
        awaitRows(mine, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.load_data_state_view).getVisibility());
    }
}
