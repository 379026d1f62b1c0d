/*
 * Part of the local server stand-in: plain HTML pages that name what they are (the web tabs and
 * other cr.app.example pages, register and forgot-password pages, article/video/gallery pages,
 * deck pages, forum and thread links on bbs.example).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Pages implements Route {

    private static final Pattern THREAD = Pattern.compile("(?:tid=|thread-)(\\d+)");
    private static final Pattern FORUM = Pattern.compile("(?:fid=|forum-)(\\d+)");
    private static final Pattern APPS = Pattern.compile("/(article|video|gallery)/(\\w+)\\.html");
    private static final Pattern DECK = Pattern.compile("/deck/(\\d+)\\.html");

    @Override
    public Reply answer(Exchange ex) {
        Store store = ex.store;
        JsonElement named = store.seed.getAsJsonObject("pages").get(ex.host + ex.path);
        if (named != null) {
            return Reply.html(named.getAsString(), "<p>" + ex.host + ex.path + "</p>");
        }
        String url = ex.path + "?" + ex.query;
        Matcher m;
        if ("apps.example".equals(ex.host) && (m = APPS.matcher(ex.path)).matches()) {
            String[] target = UserRoutes.target(store, "http://apps.example/" + m.group(1) + "/" + m.group(2) + ".html");
            if (!target[0].isEmpty()) {
                String kind = "article".equals(m.group(1)) ? "文章" : "video".equals(m.group(1)) ? "视频" : "图集";
                return Reply.html(kind + "：" + target[0], "<p>评论 " + store.count(Store.threadUrl(m.group(1) + "/" + m.group(2))) + " 条</p>");
            }
        } else if ("cr.app.example".equals(ex.host) && (m = DECK.matcher(ex.path)).matches()) {
            int index = Integer.parseInt(m.group(1)) - 1;
            if (index >= 0 && index < store.array("decks").size()) {
                JsonObject deck = store.array("decks").get(index).getAsJsonObject();
                return Reply.html("卡组：" + deck.get("group_name").getAsString(), "<p>" + deck.get("intro").getAsString() + "</p>");
            }
        } else if ("bbs.example".equals(ex.host) && (m = THREAD.matcher(url)).find()) {
            Store.Thread thread = store.threads.get(Integer.parseInt(m.group(1)));
            if (thread != null) {
                StringBuilder posts = new StringBuilder();
                for (Store.Post post : thread.posts) {
                    posts.append("<p>").append(Store.name(store.members.get(post.authorUid))).append("：")
                            .append(post.message.replace("<", "&lt;")).append("</p>");
                }
                return Reply.html("帖子：" + thread.subject, posts.toString());
            }
        } else if ("bbs.example".equals(ex.host) && (m = FORUM.matcher(url)).find()) {
            java.util.Map<String, Object> forum = store.forums.get(Integer.parseInt(m.group(1)));
            if (forum != null) {
                StringBuilder threads = new StringBuilder();
                for (Store.Thread thread : store.threads.values()) {
                    if (thread.fid == Integer.parseInt(m.group(1))) {
                        threads.append("<p>").append(thread.subject).append("</p>");
                    }
                }
                return Reply.html("版块：" + forum.get("name"), threads.toString());
            }
        }
        return Reply.notFound(ex.host + ex.path);
    }
}
