package com.duowan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.Events;
import com.duowan.api.comm.Comment;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.api.event.GetCardListEvent;
import com.duowan.api.event.GetChannelEvent;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetCommentInfoEvent;
import com.duowan.api.event.GetCommentReplyEvent;
import com.duowan.api.event.GetGalleryDetailEvent;
import com.duowan.api.event.GetMessageEvent;
import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.api.event.GetNewsListEvent;
import com.duowan.api.event.GetNewsTypeEvent;
import com.duowan.api.event.GetRecommendedGroupEvent;
import com.duowan.api.event.GetUserInfoEvent;
import com.duowan.api.event.GetVideoDetailEvent;
import com.duowan.api.event.GetVideoListEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.login.SignInTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import server.LocalServer;

/**
 * Every ApiClient call against the local server: its event (or listener) carries the server's
 * data for the request it was made for.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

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
    public void channelsListsAndDetails() {
        ApiClient.getChannel(2);
        GetChannelEvent channels = events.next(GetChannelEvent.class);
        assertEquals(2, channels.req.type);
        assertEquals("头条", channels.rsp.data.channels.get(0).c_name);

        ApiClient.getChannelNewsList("1", 1, false);
        GetNewsListEvent news = events.next(GetNewsListEvent.class);
        assertEquals("1", news.req.channelId);
        assertEquals("", news.req.newsTab);
        assertEquals("新赛季今日开启", news.rsp.data.carousel.get(0).title);
        assertEquals("论坛热帖", news.rsp.data.link.get(0).title);
        assertEquals("1001", news.rsp.data.news.get(0).id);

        ApiClient.getTabNewsList("1", "问答", 1, false);
        GetNewsListEvent tagged = events.next(GetNewsListEvent.class);
        assertEquals("", tagged.req.channelId);
        assertEquals("问答", tagged.req.newsTab);
        assertEquals("1004", tagged.rsp.data.news.get(0).id);

        ApiClient.getVideoList("11", 1, false);
        GetVideoListEvent videos = events.next(GetVideoListEvent.class);
        assertEquals("15230", videos.rsp.data.videos.get(0).video_play_num);
        assertFalse(videos.rsp.data.videos.get(2).isVideoType());

        ApiClient.getVideoDetail("12", "赛事");
        GetVideoDetailEvent detail = events.next(GetVideoDetailEvent.class);
        assertEquals("3005", detail.rsp.data.recommend.get(0).vid);
        assertEquals("3001", detail.rsp.data.related.get(0).vid);

        ApiClient.getNewsDetail("1", "1002");
        assertEquals("赛事组", events.next(GetNewsDetailEvent.class).rsp.data.article.author);
        ApiClient.getGalleryDetail("2001");
        assertEquals("骑士", events.next(GetGalleryDetailEvent.class).rsp.data.get(0).title);

        final GetNewsTypeEvent[] type = new GetNewsTypeEvent[1];
        ApiClient.getNewsType("1003", "1", new UrlModel.GetNewsTypeListener() {
            @Override
            public void onResponse(GetNewsTypeEvent event) {
                type[0] = event;
            }
        });
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return type[0] != null;
            }
        });
        assertEquals(5, type[0].rsp.data.type);
        assertEquals("2001", type[0].rsp.data.id);

        ApiClient.getAppSplash();
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return "http://pic.example/splash/autumn.jpg".equals(AppPreferencesHelper.loadStringPreferenceByKey("splash_url"));
            }
        });
    }

    @Test
    public void commentsArePostedRepliedToAndLiked() {
        String url = "http://apps.example/article/1002.html";
        ApiClient.getCommentList("1002", url, 1, "new", false);
        GetCommentEvent list = events.next(GetCommentEvent.class);
        assertEquals(url, list.req.mArticleUrl);
        int total = list.rsp.data.info.total_num;

        ApiClient.comment(url, list.rsp.data.info.PHPSESSIONID, list.rsp.data.info.content_key, "火球真准");
        ReplyEvent posted = events.next(ReplyEvent.class);
        assertEquals("火球真准", posted.rsp.data.content);
        String cid = posted.rsp.data.cid;

        ApiClient.reply(url, cid, "0", list.rsp.data.info.PHPSESSIONID, list.rsp.data.info.content_key, "同意");
        assertTrue(events.next(ReplyEvent.class).isSuccess());
        ApiClient.getReplyList(url, cid, cid, false);
        GetCommentReplyEvent replies = events.next(GetCommentReplyEvent.class);
        assertEquals("火球真准", replies.rsp.data.parent.contents);
        assertEquals("同意", replies.rsp.data.reply.get(0).contents);

        ApiClient.zan(url, list.rsp.data.info.PHPSESSIONID, cid, "0", cid);
        assertEquals(1, events.next(ZanEvent.class).rsp.data);
        ApiClient.getCommentInfo("1", url);
        assertEquals(total + 2, events.next(GetCommentInfoEvent.class).rsp.data.total_num);
        ApiClient.getCommentList("1002", url, 1, "new", false);
        Comment newest = events.next(GetCommentEvent.class).rsp.data.comment.get(0);
        assertEquals(cid, newest.comment_id);
        assertEquals(1, newest.vote);
    }

    @Test
    public void userInfoMessagesAndNickname() {
        SignInTest.signIn("reader", "读者");
        ApiClient.bindDevice();
        ApiClient.bindPush(1, "push-1");
        ApiClient.getUserInfo();
        GetUserInfoEvent info = events.next(GetUserInfoEvent.class);
        assertEquals("读者", info.rsp.data.username);
        assertEquals(2, info.rsp.data.t_unread);

        ApiClient.getMessage(1, 1, false);
        GetMessageEvent system = events.next(GetMessageEvent.class);
        assertTrue(system.req.isSystemMessage());
        GetMessageEvent.SystemMessage first = (GetMessageEvent.SystemMessage) system.rsp.data.tip.get(0);
        assertEquals("新赛季已开启，快去看看新竞技场吧。", first.content);
        ApiClient.getMessage(0, 1, false);
        GetMessageEvent replies = events.next(GetMessageEvent.class);
        assertTrue(replies.isSuccess());
        assertFalse(replies.req.isSystemMessage());

        ApiClient.editUserNickname("老读者");
        EditNicknameEvent nickname = events.next(EditNicknameEvent.class);
        assertTrue(nickname.isSuccess());
        ApiClient.getUserInfo();
        assertEquals("老读者", events.next(GetUserInfoEvent.class).rsp.data.username);
    }

    @Test
    public void updateAndCards() {
        ApiClient.checkUpdate(false);
        CheckUpdateEvent update = events.next(CheckUpdateEvent.class);
        assertTrue(update.hasUpdate());
        assertEquals("2.0.3", update.rsp.data.version_name);

        ApiClient.getCardList();
        GetCardListEvent cards = events.next(GetCardListEvent.class);
        assertEquals(12, cards.rsp.data.size());
        ApiClient.getRecommendedGroup(new ArrayList<String>(Arrays.asList("9", "3")));
        GetRecommendedGroupEvent groups = events.next(GetRecommendedGroupEvent.class);
        assertEquals("野猪速攻", groups.rsp.data.get(0).group_name);
    }

    @Test
    public void offlineTheCachedPageStillComesButAFreshLoadFails() throws Exception {
        ApiClient.getVideoList("12", 1, false);
        assertTrue(events.next(GetVideoListEvent.class).isSuccess());
        Events.cutNetwork();

        ApiClient.getVideoList("12", 1, true);
        assertEquals("3005", events.next(GetVideoListEvent.class).rsp.data.videos.get(0).vid);
        ApiClient.getVideoList("12", 1, false);
        GetVideoListEvent failed = events.next(GetVideoListEvent.class);
        assertFalse(failed.isSuccess());
        assertNotNull(failed.e);
    }
}
