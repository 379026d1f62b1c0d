/*
 * Part of the local server stand-in: apps.example user routes (device and push binding, user info
 * with unread counts, nickname change, reply and system messages) and the update check.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches on the r parameter, and four routes answer without a login: channel registration,
 * push binding, user info and the update check. Every other route needs a numeric yyuid, which is
 * then linked to the exchange; a missing or unparsable one fails with code 1 before the route name
 * is checked, so an unknown route gets 404 only once a login is present. Listing messages marks
 * them read: system messages by count, replies by the highest comment id. That lowers the unread
 * counts that user/info reports.
 */
final class UserRoutes implements Route {

    static final int PAGE_SIZE = 10;

    @Override
    public Reply answer(Exchange ex) {
        Store store = ex.store;
        String r = ex.param("r");
        if ("app/Cr".equals(r)) {
            return Reply.ok(Reply.obj("channelId", ex.param("channelId")));
        } else if ("user/Bindappuser".equals(r)) {
            if (ex.intParam("type", 0) == 2) {
                store.unlink(ex);
            }
            return Reply.ok(Reply.obj("type", ex.intParam("type", 0), "channelId", ex.param("channelId")));
        } else if ("user/info".equals(r)) {
            Store.Account account = store.user(ex);
            int replies = account == null ? 0 : unreadReplies(store, account);
            int system = account == null ? 0 : store.array("system_messages").size() - account.readSystem;
            return Reply.ok(Reply.obj("username", account == null ? "" : Store.name(account), "unread", replies + system,
                    "c_unread", replies, "t_unread", system));
        } else if ("vchannel/Update".equals(r)) {
            JsonObject newest = null;
            for (JsonElement e : store.array("versions")) {
                if (newest == null || e.getAsJsonObject().get("version_code").getAsInt() > newest.get("version_code").getAsInt()) {
                    newest = e.getAsJsonObject();
                }
            }
            if (newest == null || newest.get("version_code").getAsInt() <= ex.intParam("version_code", 0)) {
                return Reply.ok(Reply.obj("version_code", ex.intParam("version_code", 0), "version_name", "",
                        "version_link", "", "text", "已是最新版本"));
            }
            String name = newest.get("version_name").getAsString();
            return Reply.ok(Reply.obj("version_code", newest.get("version_code").getAsInt(), "version_name", name,
                    "version_link", "http://apps.example/download/dwcr-" + name + ".apk", "text", newest.get("text").getAsString()));
        }
        long yyuid;
        try {
            yyuid = Long.parseLong(ex.param("yyuid"));
        } catch (RuntimeException e) {
            return Reply.fail(1, "请先登录");
        }
        store.link(ex, yyuid);
        Store.Account account = store.account(yyuid);
        if ("user/changeNick".equals(r)) {
            String nick = ex.param("nick");
            if (nick == null || nick.trim().isEmpty()) {
                return Reply.fail(2, "昵称不能为空");
            }
            Store.Account other = store.byName(nick);
            if (other != null && other != account) {
                return Reply.fail(3, "昵称已被使用");
            }
            account.name = nick.trim();
            return Reply.ok(Reply.obj("nick", account.name));
        } else if ("user/msg".equals(r)) {
            List<Object> all = new ArrayList<>();
            if (ex.intParam("type", 0) == 1) {
                for (JsonElement e : store.array("system_messages")) {
                    JsonObject m = e.getAsJsonObject();
                    JsonElement link = m.get("link");
                    String articleUrl = link.isJsonNull() || link.getAsJsonObject().get("type").getAsInt() != 1 ? ""
                            : Store.threadUrl("article/" + link.getAsJsonObject().get("id").getAsString());
                    all.add(Reply.obj("update_time", m.get("time").getAsLong(), "content", m.get("content").getAsString(),
                            "content_link_title", m.get("title").getAsString(), "content_link", link,
                            "channelId", m.get("channelId").getAsString(), "articleUrl", articleUrl));
                }
                account.readSystem = store.array("system_messages").size();
            } else {
                for (Store.Comment c : store.repliesTo(account)) {
                    Store.Comment parent = store.comment(String.valueOf(c.parent));
                    String[] target = target(store, c.url);
                    all.add(Reply.obj("content", Reply.obj("avatar", Store.avatarUrl(c.author == null ? 0 : c.author.uid, "middle"),
                            "username", c.username(), "comment_vote", c.votes(),
                            "contents_merge", c.content + "\\\\@" + parent.username() + ":" + parent.content),
                            "update_time", c.created, "content_link_title", target[0], "content_link", link(target),
                            "channelId", target[3], "articleUrl", c.url));
                    account.readReplies = Math.max(account.readReplies, c.id);
                }
            }
            return NewsRoutes.list(ex, "tip", all, null, PAGE_SIZE);
        }
        return Reply.fail(404, "未知接口 " + r);
    }

    private static int unreadReplies(Store store, Store.Account account) {
        int n = 0;
        for (Store.Comment c : store.repliesTo(account)) {
            if (c.id > account.readReplies) {
                n++;
            }
        }
        return n;
    }

    /** {title, kind, id, channel} of a comment thread url such as http://apps.example/article/1001.html */
    static String[] target(Store store, String url) {
        String rest = url.substring(url.indexOf(".example/") + 9).replace(".html", "");
        String kind = rest.substring(0, rest.indexOf('/'));
        String id = rest.substring(rest.indexOf('/') + 1);
        if ("article".equals(kind)) {
            JsonObject news = NewsRoutes.find(store, "news", "id", id);
            if (news != null) {
                return new String[]{news.get("title").getAsString(), kind, id, news.get("channelId").getAsString()};
            }
        } else if ("video".equals(kind)) {
            JsonObject video = NewsRoutes.find(store, "videos", "vid", id);
            if (video != null) {
                return new String[]{video.get("video_title").getAsString(), kind, id, video.get("video_channel").getAsString()};
            }
        } else if ("gallery".equals(kind)) {
            for (JsonElement e : store.array("news")) {
                JsonObject news = e.getAsJsonObject();
                if (news.has("gallery") && news.get("gallery").getAsString().equals(id)) {
                    return new String[]{news.get("title").getAsString(), kind, id, news.get("channelId").getAsString()};
                }
            }
        }
        return new String[]{"", kind, id, ""};
    }

    /** The UrlModel that opens a thread's page: the article, the gallery, or the video's web page. */
    private static Object link(String[] target) {
        if ("article".equals(target[1])) {
            return Reply.obj("type", 1, "id", target[2]);
        } else if ("gallery".equals(target[1])) {
            return Reply.obj("type", 5, "id", target[2]);
        }
        return Reply.obj("type", 2, "url", Store.threadUrl(target[1] + "/" + target[2]));
    }
}
