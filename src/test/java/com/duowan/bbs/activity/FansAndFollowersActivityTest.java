/*
 * Each test signs in, follows users through the follow helper, then opens lists from a user page,
 * against a local server restarted per test. The second test stacks two screens of the same list
 * activity, a fans list and a fan's following list, and rechecks the first after backing out.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.Events;
import com.duowan.bbs.R;
import com.duowan.login.LoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/**
 * Following users from their pages, then the signed-in user's following list: a row opens the
 * user, a long press unfollows and the row goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FansAndFollowersActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /**
     * Opens the user's page and waits for the follow label to be visible and read 关注, so the
     * profile has loaded before the tap; it then waits for 已关注, so the follow has completed before
     * the next step.
     */
    private static void follow(Activity caller, int uid) {
        UserCenterActivity.start(caller, uid);
        final UserCenterActivity page = launch(UserCenterActivity.class);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return page.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE
                        && text(page, R.id.tv_follow).equals("关注");
            }
        });
        tap(page, R.id.tv_follow);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return text(page, R.id.tv_follow).equals("已关注");
            }
        });
    }

    @Test
    public void followingListOpensAUserAndUnfollowRemovesTheRow() {
        LoginUser me = signIn("fan", "粉丝一号");
        Activity caller = caller();
        follow(caller, 1);
        follow(caller, 2);

        UserCenterActivity.start(caller, me.getUserId());
        UserCenterActivity mine = launch(UserCenterActivity.class);
        tap(mine, R.id.rl_following);
        FansAndFollowersActivity following = launch(FansAndFollowersActivity.class);
        assertEquals("关注", text(following, R.id.tv_title));
        // Both follows are listed, and the first row is user 1, the first user followed, as the
        // uid extra checked next shows.
        RecyclerView list = awaitRows(following, 2);

        tap(row(list, 0));
        assertEquals(1, shadowOf(following).getNextStartedActivity().getIntExtra("uid", 0));

        // A long press opens the popup whose first item unfollows; afterwards one row is left, the
        // second followed user's.
        row(list, 0).performLongClick();
        tapPopupItem(0);
        list = awaitRows(following, 1);
        assertEquals("火球小王子", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aFansFollowingListLeavesMyFansListAlone() {
        // The star signs in only to learn its own id; the fan then follows the star and user 1,
        // and the star signs back in to view its own fans.
        int me = signIn("star", "明星").getUserId();
        signIn("fan", "粉丝一号");
        Activity caller = caller();
        follow(caller, me);
        follow(caller, 1);
        signIn("star", "明星");

        UserCenterActivity.start(caller, me);
        UserCenterActivity mine = launch(UserCenterActivity.class);
        tap(mine, R.id.rl_fans);
        FansAndFollowersActivity fans = launch(FansAndFollowersActivity.class);
        tap(row(awaitRows(fans, 1), 0));
        UserCenterActivity fan = launch(UserCenterActivity.class);
        tap(fan, R.id.rl_following);
        FansAndFollowersActivity fansFollowing = launch(FansAndFollowersActivity.class);
        awaitRows(fansFollowing, 2);
        // Both screens above the fans list are closed, so the check below reads the fans activity
        // that was kept from before.
        fansFollowing.onBackPressed();
        fan.onBackPressed();

        RecyclerView list = (RecyclerView) fans.findViewById(R.id.recycler_view);
        // Still one fan row, even though a two-row following list was loaded in between.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("粉丝一号", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }
}
