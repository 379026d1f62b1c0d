/*
 * Checks the favourites list against a local server started before and stopped after each test.
 * One test favours thread 2 from its page, reaches the list through the user's page, checks that
 * tapping the row starts a screen with tid 2, and removes the favour with item 0 of the long-press
 * popup until the empty view shows. The other opens the list signed out, waits for it to start the
 * login screen for a result while the error view shows, then signs in, returns RESULT_OK and waits
 * for the empty view.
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
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.Events;
import com.duowan.bbs.R;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;

/**
 * Favourites: a thread favoured on its page is listed, opens again from the list, and goes once
 * unfavoured; signed out, the list asks for login and loads after it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCollectionsActivityTest {

    /**
     * The server must be up before any screen loads, and the two methods pair up around every
     * test.
     */
    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void favouredThreadIsListedAndUnfavourRemovesIt() {
        LoginUser me = signIn("collector", "收藏家");
        Activity caller = caller();
        ThreadActivity.start(caller, 2);
        final ThreadActivity thread = launch(ThreadActivity.class);
        tap(thread, R.id.tv_favor);
        // Favouring is asynchronous; waiting for the label to read 已收藏 keeps the list from being
        // opened before the favour request is done.
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return text(thread, R.id.tv_favor).equals("已收藏");
            }
        });

        UserCenterActivity.start(caller, me.getUserId());
        UserCenterActivity page = launch(UserCenterActivity.class);
        tap(page, R.id.rl_collections);
        UserCollectionsActivity favourites = launch(UserCollectionsActivity.class);
        // awaitRows returns the list once it holds the one favoured thread.
        RecyclerView list = awaitRows(favourites, 1);
        tap(row(list, 0));
        // getNextStartedActivity takes the intent the row tap started; its tid extra must be 2,
        // while 0 would mean the extra was missing.
        assertEquals(2, shadowOf(favourites).getNextStartedActivity().getIntExtra("tid", 0));

        // Long-press opens a popup whose item 0 drops the favour, leaving zero rows and the empty
        // view shown.
        row(list, 0).performLongClick();
        tapPopupItem(0);
        awaitRows(favourites, 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.ll_empty_view).getVisibility());
    }

    @Test
    public void signedOutListAsksForLoginThenLoads() {
        Activity caller = caller();
        UserCollectionsActivity.start(caller);
        final UserCollectionsActivity favourites = launch(UserCollectionsActivity.class);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                // a screen started for a result (this screen's own start has no request code)
                ShadowActivity.IntentForResult next = shadowOf(favourites).peekNextStartedActivityForResult();
                return next != null && next.requestCode >= 0;
            }
        });
        // getNextStartedActivityForResult takes the entry just peeked, which must be the login
        // screen.
        Intent login = shadowOf(favourites).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.ll_error_view).getVisibility());

        signIn("collector", "收藏家");
        // The user is signed in before RESULT_OK is handed back, so the list's reload succeeds;
        // with no favours it ends on the empty view instead of the error view.
        shadowOf(favourites).receiveResult(login, Activity.RESULT_OK, null);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return favourites.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE;
            }
        });
    }
}
