package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The local server reached as the app reaches it: plain HttpURLConnection requests to the fixed
 * hosts, sent through the proxy setting that LocalServer.start() applies.
 */
public class LocalServerTest {

    private static final String APPS = "http://apps.example/index.php?app_id=31&version=2&r=";
    private static final String BBS = "http://bbs.example/api/mobile/index.php?module=";

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    static byte[] fetch(String url, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", "dwcoc/2.0.2_67/15/robolectric/test-app");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        assertEquals(url, 200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JsonObject json(String url) throws Exception {
        return json(url, null);
    }

    /** A multipart/form-data POST of text fields (name, value...), as ApiClient2 sends sendreply. */
    static JsonObject post(String url, String cookie, String... fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.append("--b0\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n")
                    .append(fields[i + 1]).append("\r\n");
        }
        connection.getOutputStream().write(body.append("--b0--\r\n").toString().getBytes("UTF-8"));
        InputStream in = connection.getInputStream();
        return JsonParser.parseReader(new java.io.InputStreamReader(in, "UTF-8")).getAsJsonObject();
    }

    static JsonObject json(String url, String cookie) throws Exception {
        return JsonParser.parseString(new String(fetch(url, cookie), "UTF-8")).getAsJsonObject();
    }

    static String messageval(JsonObject rsp) {
        return rsp.getAsJsonObject("Message").get("messageval").getAsString();
    }

    /** Signs in yyuid on the forum (activating it with the name when new) and gives its cookie. */
    static String forumSignIn(long yyuid, String name) throws Exception {
        String ticket = "&yyuid=" + yyuid + "&imei=test&otp=" + enc(java.util.Base64.getEncoder()
                .encodeToString(("udb:" + yyuid + ":5746:1").getBytes("UTF-8")));
        JsonObject rsp = json(BBS + "verifytoken&appid=5746" + ticket);
        if ("user_need_activate".equals(messageval(rsp))) {
            rsp = json(BBS + "activeuser&appid=5746&gender=1&username=" + enc(name) + ticket);
        }
        JsonObject vars = rsp.getAsJsonObject("Variables");
        return "auth=" + vars.get("auth").getAsString() + ";saltkey=" + vars.get("saltkey").getAsString() + ";";
    }

    /** The data of a successful apps.example / cards.example answer. */
    static JsonObject data(String url) throws Exception {
        JsonObject rsp = json(url);
        assertEquals(url + " " + rsp, 0, rsp.get("code").getAsInt());
        return rsp.getAsJsonObject("data");
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void newsListPagesWithCarouselOnlyOnPageOne() throws Exception {
        JsonObject first = data(APPS + "news/news&channel_id=1&p=1");
        assertEquals(NewsRoutes.PAGE_SIZE, first.getAsJsonArray("news").size());
        assertEquals(1, first.get("hasMore").getAsInt());
        assertEquals(2, first.get("nextPage").getAsInt());
        assertTrue(first.getAsJsonArray("carousel").size() > 0);
        assertTrue(first.getAsJsonArray("link").size() > 0);

        JsonObject second = data(APPS + "news/news&channel_id=1&p=2");
        assertEquals(2, second.getAsJsonArray("news").size());
        assertEquals(0, second.get("hasMore").getAsInt());
        assertEquals(3, second.get("nextPage").getAsInt());
        assertFalse(second.has("carousel"));
        assertFalse(second.has("link"));
        assertEquals("1006", second.getAsJsonArray("news").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void postedCommentIsReadBackCountedAndLiked() throws Exception {
        String url = enc("http://apps.example/article/1001.html");
        JsonObject page = data(APPS + "comment/comment&url=" + url + "&p=1");
        JsonObject info = page.getAsJsonObject("info");
        int total = info.get("total_num").getAsInt();
        assertEquals(2, page.getAsJsonArray("hot").size());
        String key = info.get("content_key").getAsString();
        String pid = info.get("PHPSESSIONID").getAsString();

        forumSignIn(80000004, "评论人");
        JsonObject added = data(APPS + "comment/add&url=" + url + "&parent_id=null&key=" + key + "&" + key + "="
                + enc("写得好") + "&PID=" + pid);
        String cid = added.get("cid").getAsString();
        assertEquals("写得好", added.get("content").getAsString());
        assertEquals("评论人", added.get("username").getAsString());
        data(APPS + "comment/add&url=" + url + "&parent_id=" + cid + "&key=" + key + "&" + key + "=" + enc("同意") + "&PID=" + pid);

        page = data(APPS + "comment/comment&url=" + url + "&p=1");
        assertEquals(total + 2, page.getAsJsonObject("info").get("total_num").getAsInt());
        JsonObject newest = page.getAsJsonArray("comment").get(0).getAsJsonObject();
        assertEquals(cid, newest.get("comment_id").getAsString());
        assertEquals(1, newest.get("comment_reply_total").getAsInt());
        assertEquals("同意", newest.getAsJsonArray("reply").get(0).getAsJsonObject().get("contents").getAsString());
        assertFalse(data(APPS + "comment/comment&url=" + url + "&p=2").has("hot"));

        String zan = APPS + "comment/support&url=" + url + "&cid=" + cid + "&PID=" + pid + "&parent_id=0&flag_id=0";
        assertEquals(1, json(zan).get("data").getAsInt());
        JsonObject replies = data(APPS + "comment/reply&url=" + url + "&parent_id=" + cid + "&flag_id=0");
        assertEquals(1, replies.getAsJsonObject("parent").get("is_zan").getAsInt());
        assertEquals(1, replies.getAsJsonArray("reply").size());
        assertEquals(-1, json(zan).get("data").getAsInt());
    }

    @Test
    public void replyToMyCommentIsUnreadUntilMessagesAreRead() throws Exception {
        String url = enc("http://apps.example/video/3002.html");
        String add = APPS + "comment/add&url=" + url + "&key=c&PID=p&c=";
        forumSignIn(80000005, "楼主");
        String cid = data(add + enc("求教") + "&parent_id=null").get("cid").getAsString();
        forumSignIn(80000006, "路人");
        data(add + enc("多练习") + "&parent_id=" + cid);

        forumSignIn(80000005, "楼主");
        JsonObject info = data(APPS + "user/info&channelId=dev");
        assertEquals("楼主", info.get("username").getAsString());
        assertEquals(1, info.get("c_unread").getAsInt());
        JsonObject tip = data(APPS + "user/msg&yyuid=80000005&type=0&p=1&channelId=dev").getAsJsonArray("tip")
                .get(0).getAsJsonObject();
        assertEquals("路人", tip.getAsJsonObject("content").get("username").getAsString());
        assertEquals("多练习\\\\@楼主:求教", tip.getAsJsonObject("content").get("contents_merge").getAsString());
        assertEquals(0, data(APPS + "user/info&channelId=dev").get("c_unread").getAsInt());
    }

    @Test
    public void firstThirdPartySignInCreatesOneAccount() throws Exception {
        String wechat = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=wxapp&secret=s&grant_type=authorization_code&code=";
        JsonObject token = json(wechat + "user1_1");
        String login = "http://203.0.113.10:8082/open/xtokenlogin.do?source=qq&third_sub_sys=wechatU&udb_appid=5746"
                + "&ticket_flag=0&third_appkey=wxapp&oauth_type=1&tokenid=" + token.get("access_token").getAsString()
                + "&partner_uid=";
        JsonObject first = json(login + token.get("openid").getAsString());
        assertEquals(1, first.get("rcode").getAsInt());
        assertTrue(first.has("partner_nickname"));
        JsonObject again = json(login + json(wechat + "user1_2").get("openid").getAsString());
        assertEquals(first.get("username"), again.get("username"));
        assertEquals(first.get("accountinfo"), again.get("accountinfo"));
        assertFalse(first.get("username").equals(json(login + json(wechat + "user2_3").get("openid").getAsString()).get("username")));
    }

    @Test
    public void firstForumSignInActivatesANewAccount() throws Exception {
        String ticket = "&yyuid=80000001&imei=test&otp=" + enc(java.util.Base64.getEncoder()
                .encodeToString("udb:80000001:5746:1".getBytes("UTF-8")));
        JsonObject first = json(BBS + "verifytoken&appid=5746" + ticket);
        assertEquals("user_need_activate", messageval(first));
        assertTrue(first.has("Variables"));
        assertEquals("username_exists", messageval(json(BBS + "activeuser&appid=5746&gender=1&username="
                + enc("卡组达人") + ticket)));
        JsonObject active = json(BBS + "activeuser&appid=5746&gender=1&username=" + enc("新玩家") + ticket);
        assertEquals("active_user_succeed", messageval(active));
        JsonObject again = json(BBS + "verifytoken&appid=5746" + ticket);
        assertEquals("verify_token_succeed", messageval(again));
        assertEquals(active.getAsJsonObject("Variables").get("member_uid"), again.getAsJsonObject("Variables").get("member_uid"));
        assertEquals("verify_token_failed", messageval(json(BBS + "verifytoken&appid=5746&yyuid=80000002"
                + ticket.substring(ticket.indexOf("&imei")))));
    }

    @Test
    public void takenNicknameIsRefused() throws Exception {
        assertEquals(3, json(APPS + "user/changeNick&yyuid=70000001&nick=" + enc("卡组达人")).get("code").getAsInt());
        assertEquals("新名字", data(APPS + "user/changeNick&yyuid=70000001&nick=" + enc("新名字")).get("nick").getAsString());
    }

    @Test
    public void forumReplyNeedsSignInAndIsReadBack() throws Exception {
        assertEquals("to_login", messageval(post(BBS + "sendreply", null, "tid", "4", "message", "[b]赞成[/b]")));
        String cookie = forumSignIn(80000003, "回帖人");
        assertEquals("post_reply_succeed", messageval(post(BBS + "sendreply", cookie, "tid", "4", "message", "[b]赞成[/b]")));
        JsonObject thread = json(BBS + "viewthread&tid=4&pid=0&page=1").getAsJsonObject("Variables");
        JsonArray posts = thread.getAsJsonArray("postlist");
        JsonObject last = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("回帖人", last.get("author").getAsString());
        assertEquals(posts.size(), last.get("position").getAsInt());
        assertEquals(posts.size() - 1, thread.getAsJsonObject("thread").get("replies").getAsInt());
        assertEquals(4, json(BBS + "userreplies&uid=0&page=1", cookie).getAsJsonObject("Variables")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("tid").getAsInt());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        assertTrue(data(APPS + "vchannel/Update&vchannel_name=official&version_code=67").get("version_link")
                .getAsString().endsWith(".apk"));
        assertEquals("", data(APPS + "vchannel/Update&vchannel_name=official&version_code=68").get("version_link")
                .getAsString());
    }

    @Test
    public void recommendedDecksHoldTheCheckedCards() throws Exception {
        JsonArray groups = json("http://cards.example/crka/frontend/index.php?r=cardgroup/getrecommendedgroup&type=json"
                + "&card_id[]=7&card_id[]=11").getAsJsonArray("data");
        assertEquals(1, groups.size());
        assertEquals("王子飞龙", groups.get(0).getAsJsonObject().get("group_name").getAsString());
    }

    @Test
    public void imagesArePngsColouredByUrl() throws Exception {
        byte[] a = fetch("http://pic.example/news/1001.jpg", null);
        byte[] b = fetch("http://any.host.example/x/y.webp?size=2", null);
        assertEquals((byte) 0x89, a[0]);
        assertEquals('P', a[1]);
        assertFalse(java.util.Arrays.equals(a, b));
    }
}
