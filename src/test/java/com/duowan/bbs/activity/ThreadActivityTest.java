/*
 * Drives the thread screen under Robolectric against the local server that the events rule wraps
 * around each test. The first test signs in, subscribes to user 1, writes an empty picture file
 * and grants storage reading. It then builds a reply from an @friend, typed text and one picked
 * picture, and checks the new fourth post and the reset reply bar. The second test adds nine
 * replies, opens the thread at a post on page two, and goes back to page one through the page
 * picker. The picker screens hand their results to the thread only through answer.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static com.duowan.bbs.activity.ForumTests.awaitRows;
import static com.duowan.bbs.activity.ForumTests.tap;
import static com.duowan.bbs.activity.ForumTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.duowan.Events;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadPostsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.GetThreadPostsEvent;
import com.duowan.bbs.event.ReplyThreadEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The thread page: its posts, a reply with a picked picture and an @friend from the reply bar,
 * and the bar's page picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    /**
     * Each ApiClient2 call in these tests is followed by events.next for its event class, which
     * returns that event, so no later step runs before the call has answered.
     */
    @Rule
    public final Events events = Events.aroundLocalServer();

    /**
     * Reads a post's message from the adapter rather than from row views, so it works for any
     * position the adapter holds; position 3 is the fourth post.
     */
    private static String message(Activity thread, int position) {
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.recycler_view);
        return ((ThreadPostsAdapter) list.getAdapter()).getItem(position).message;
    }

    /** Hands what the screen started for a result back to it, as the system does. */
    private static void answer(Activity thread, Activity picker) {
        // Robolectric does not pass results between activities by itself, so the picker's launch
        // intent, result code and result data are fed to the thread here, as the system would
        // after the picker finishes.
        shadowOf(thread).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void replyWithPictureAndFriendShowsOnTheLastPage() throws Exception {
        signIn("poster", "发帖人");
        ApiClient2.subscriberUser(1, "on");
        events.next(SubscribeUserEvent.class);
        // An empty file in the public pictures folder gives the picture picker an item at grid
        // position 0; the read permission is granted so the picker may list it.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.png");
        picture.getParentFile().mkdirs();
        new FileOutputStream(picture).close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity caller = caller();
        ThreadActivity.start(caller, 1);
        ThreadActivity thread = launch(ThreadActivity.class);
        // Three rows load on a single page, which the 1/1 page label confirms.
        awaitRows(thread, 3);
        assertEquals("新赛季大家打到多少杯了？", text(thread, R.id.tv_title));
        assertEquals("1/1", text(thread, R.id.tv_comment_page));

        tap(thread, R.id.tv_comment_at);
        SelectFriendActivity friends = launch(SelectFriendActivity.class);
        final ListView friendList = (ListView) friends.findViewById(R.id.lv_friends);
        // The friend list fills asynchronously, so the test waits for its one entry before
        // clicking position 0.
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return friendList.getCount() == 1;
            }
        });
        friendList.performItemClick(null, 0, 0);
        // The friend comes back before the text is typed, so the comment reads the @name first and
        // then the appended text, which the prefix check at the end relies on.
        answer(thread, friends);
        EditText comment = (EditText) thread.findViewById(R.id.et_comment);
        comment.append("同意");

        tap(thread, R.id.tv_comment_pic);
        // Tapping child 0 of the picture panel's first child is what opens the picture picker.
        ViewGroup pics = (ViewGroup) ((ViewGroup) thread.findViewById(R.id.add_pic_view)).getChildAt(0);
        tap(pics.getChildAt(0));
        SelectPicActivity picker = launch(SelectPicActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gv_pics);
        grid.performItemClick(null, 0, 0);
        // Selecting one grid item makes the done label count 1; after the result is handed back,
        // the badge on the reply bar shows the same count.
        assertEquals("完成(1)", text(picker, R.id.tv_done));
        tap(picker, R.id.tv_done);
        answer(thread, picker);
        assertEquals("1", text(thread, R.id.tv_comment_badge));

        // Sending adds the reply as the fourth row, with an [img] tag into the server's attachment
        // path after the text; the reply bar then empties its text and hides the badge.
        tap(thread, R.id.btn_comment);
        awaitRows(thread, 4);
        assertTrue(message(thread, 3), message(thread, 3).startsWith("@卡组达人 同意\n[img]http://bbs.example/data/attachment/"));
        assertEquals("", comment.getText().toString());
        assertEquals(View.GONE, thread.findViewById(R.id.tv_comment_badge).getVisibility());
    }

    @Test
    public void postLinkOpensItsPageAndThePickerSwitchesPages() {
        signIn("poster", "发帖人");
        // Nine replies on top of the thread's three posts make twelve; each waits for its event so
        // they are stored in order, 第1条 first.
        for (int i = 1; i <= 9; i++) {
            ApiClient2.replyThread(1, "第" + i + "条", null);
            events.next(ReplyThreadEvent.class);
        }
        // 12 posts: the last two on page 2; the link to the last one opens that page.
        ApiClient2.getThreadPosts(1, 0, 2, false);
        // With ten posts per page, as the later wait for 10 rows shows, posts 11 and 12 sit on
        // page 2; item 1 there is post 12, the ninth reply, and its pid is the link target.
        int pid = events.next(GetThreadPostsEvent.class).rsp.Variables.postlist.get(1).pid;
        Activity caller = caller();
        ThreadActivity.start(caller, 1, pid);
        ThreadActivity thread = launch(ThreadActivity.class);
        awaitRows(thread, 2);
        // Row 1 of the opened page is post 12, so its message is the ninth reply and the page
        // label reads 2/2.
        assertEquals("第9条", message(thread, 1));
        assertEquals("2/2", text(thread, R.id.tv_comment_page));

        tap(thread, R.id.tv_comment_page);
        // Child 0 of the picker's list is page 1, whose ten posts replace the two of page 2.
        ViewGroup pages = (ViewGroup) ((ViewGroup) thread.findViewById(R.id.comment_page_view)).getChildAt(0);
        tap(pages.getChildAt(0));
        awaitRows(thread, 10);
        assertEquals("1/2", text(thread, R.id.tv_comment_page));
        // Switching pages leaves the reply bar shown.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.rl_comment_view).getVisibility());
    }
}
