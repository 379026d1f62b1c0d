package com.duowan.bbs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.Events;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetThreadPostsVar;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.CancelAttentionEvent;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.event.GetForumThreadListEvent;
import com.duowan.bbs.event.GetFriendListEvent;
import com.duowan.bbs.event.GetMyCollectionsEvent;
import com.duowan.bbs.event.GetMyRepliesEvent;
import com.duowan.bbs.event.GetMySubscribeListEvent;
import com.duowan.bbs.event.GetMyThreadsEvent;
import com.duowan.bbs.event.GetThreadPostsEvent;
import com.duowan.bbs.event.GetUserProfileEvent;
import com.duowan.bbs.event.ReplyThreadEvent;
import com.duowan.bbs.event.SignEvent;
import com.duowan.login.LoginUser;
import com.duowan.login.SignInTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.LocalServer;

/**
 * The forum calls against the local server, as the signed-in user (its cookie identifies it).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    private Events events;

    @Before
    public void setUp() {
        LocalServer.start();
        events = Events.record();
    }

    @After
    public void tearDown() {
        events.stop();
        LocalServer.stop();
    }

    @Test
    public void signedOutAsksForLoginAndOfflineGivesTheError() throws Exception {
        ApiClient2.getAttentionList(0);
        GetAttentionListEvent forums = events.next(GetAttentionListEvent.class);
        assertFalse(forums.isSuccess());
        assertTrue(forums.rsp.needLogin());

        Events.cutNetwork();
        ApiClient2.favorThread(1, false);
        FavorThreadEvent favor = events.next(FavorThreadEvent.class);
        assertFalse(favor.isSuccess());
        assertNotNull(favor.e);
    }

    @Test
    public void profilesFollowsAndFriends() throws Exception {
        LoginUser me = SignInTest.signIn("fan", "粉丝一号");

        ApiClient2.getUserProfile(1);
        assertEquals("卡组达人", events.next(GetUserProfileEvent.class).rsp.Variables.space.username);

        ApiClient2.subscriberUser(1, "on");
        assertTrue(events.next(SubscribeUserEvent.class).isSuccess());
        ApiClient2.getMySubscriberList(1, "follower", 1, false);
        boolean followed = false;
        GetMySubscribeListEvent fans = events.next(GetMySubscribeListEvent.class);
        while (!"follower".equals(fans.req.type)) {
            // a following list that a screen of an earlier test reloaded
            fans = events.next(GetMySubscribeListEvent.class);
        }
        for (GetUserSubscribeListVar.SubscribeUser fan : fans.rsp.Variables.list) {
            followed |= fan.uid == me.getUserId();
        }
        assertTrue(followed);
        ApiClient2.getFriendList(1);
        ArrayList<GetFriendVar.FriendItem> friends = events.next(GetFriendListEvent.class).rsp.Variables.list;
        assertEquals("卡组达人", friends.get(0).username);

        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(avatar);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        ApiClient2.editUserProfile("只玩火球", avatar.getPath());
        EditProfileEvent edit = events.next(EditProfileEvent.class);
        assertTrue(edit.isSuccess());
        assertEquals(avatar.getPath(), edit.req.avatar);
        ApiClient2.getUserProfile(0);
        GetUserProfileEvent profile = events.next(GetUserProfileEvent.class);
        assertEquals("只玩火球", profile.rsp.Variables.space.sign);
        assertEquals(1, profile.rsp.Variables.space.following);
    }

    @Test
    public void forumsThreadsRepliesAndFavourites() throws Exception {
        LoginUser me = SignInTest.signIn("poster", "发帖人");

        ApiClient2.getForumThreadList(1, 1, false);
        GetForumThreadListEvent forum = events.next(GetForumThreadListEvent.class);
        assertEquals("综合讨论", forum.rsp.Variables.forum.name);
        int tid = forum.rsp.Variables.data.get(0).tid;

        ApiClient2.signForum(1);
        assertEquals(1, events.next(SignEvent.class).rsp.Variables.signdata.gameid);
        ApiClient2.getAttentionList(0);
        assertEquals(1, events.next(GetAttentionListEvent.class).rsp.Variables.forumlist.get(0).fid);
        ApiClient2.cancelAttentionForums(new int[]{1});
        assertTrue(events.next(CancelAttentionEvent.class).isSuccess());
        ApiClient2.getAttentionList(0);
        assertTrue(events.next(GetAttentionListEvent.class).rsp.Variables.forumlist.isEmpty());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ArrayList<ImageItem> pics = new ArrayList<ImageItem>();
        pics.add(item);
        ApiClient2.replyThread(tid, "同意楼上", pics);
        assertTrue(events.next(ReplyThreadEvent.class).isSuccess());
        ApiClient2.getUserReplyList(0, 1, false);
        GetUserRepliesVar.UserReplyItem reply = events.next(GetMyRepliesEvent.class).rsp.Variables.data.get(0);
        assertEquals(tid, reply.tid);
        ApiClient2.getThreadPosts(tid, reply.pid, 1, false);
        GetThreadPostsVar posts = events.next(GetThreadPostsEvent.class).rsp.Variables;
        GetThreadPostsVar.Post last = posts.postlist.get(posts.postlist.size() - 1);
        assertEquals(posts.totalpage, posts.page);
        assertEquals(me.getUserName(), last.author);
        assertTrue(last.message.startsWith("同意楼上\n[img]http://bbs.example/"));

        ApiClient2.favorThread(tid, true);
        assertTrue(events.next(FavorThreadEvent.class).isSuccess());
        ApiClient2.getUserCollectionList(0, 1, false);
        GetUserCollectionsVar.CollectionItem favourite = events.next(GetMyCollectionsEvent.class).rsp.Variables.list.get(0);
        assertEquals(tid, favourite.tid);

        ApiClient2.getUserThreadList(forum.rsp.Variables.data.get(0).authorid, 1, false);
        GetMyThreadsEvent threads = events.next(GetMyThreadsEvent.class);
        assertTrue(threads.isSuccess());
        assertFalse(threads.rsp.Variables.data.isEmpty());
    }
}
