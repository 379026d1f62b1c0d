package com.duowan.bbs.activity;

import static com.duowan.bbs.activity.ForumTests.awaitRows;
import static com.duowan.bbs.activity.ForumTests.caller;
import static com.duowan.bbs.activity.ForumTests.launch;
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
import com.duowan.login.SignInTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/**
 * Favourites: a thread favoured on its page is listed, opens again from the list, and goes once
 * unfavoured; signed out, the list asks for login and loads after it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCollectionsActivityTest {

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
        LoginUser me = SignInTest.signIn("collector", "收藏家");
        Activity caller = caller();
        ThreadActivity.start(caller, 2);
        final ThreadActivity thread = launch(caller, ThreadActivity.class);
        tap(thread, R.id.tv_favor);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return text(thread, R.id.tv_favor).equals("已收藏");
            }
        });

        UserCenterActivity.start(caller, me.getUserId());
        UserCenterActivity page = launch(caller, UserCenterActivity.class);
        tap(page, R.id.rl_collections);
        UserCollectionsActivity favourites = launch(page, UserCollectionsActivity.class);
        RecyclerView list = awaitRows(favourites, 1);
        tap(row(list, 0));
        assertEquals(2, shadowOf(favourites).getNextStartedActivity().getIntExtra("tid", 0));

        row(list, 0).performLongClick();
        tapPopupItem(0);
        awaitRows(favourites, 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.ll_empty_view).getVisibility());
    }

    @Test
    public void signedOutListAsksForLoginThenLoads() {
        Activity caller = caller();
        UserCollectionsActivity.start(caller);
        final UserCollectionsActivity favourites = launch(caller, UserCollectionsActivity.class);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return shadowOf(favourites).peekNextStartedActivityForResult() != null;
            }
        });
        Intent login = shadowOf(favourites).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.ll_error_view).getVisibility());

        SignInTest.signIn("collector", "收藏家");
        shadowOf(favourites).receiveResult(login, Activity.RESULT_OK, null);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return favourites.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE;
            }
        });
    }
}
