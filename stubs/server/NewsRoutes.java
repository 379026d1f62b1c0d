/*
 * Part of the local server stand-in: apps.example content routes (splash, channels, news and video
 * lists, article and video detail, galleries, link types), paged from the seed.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves the seed as it stands, with no ranking. Lists are filtered by channel or tag and paged
 * five at a time. Recommendations are the first matching items in seed order, and comment counts
 * come from the store's count for each item's thread URL.
 */
final class NewsRoutes implements Route {

    static final int PAGE_SIZE = 5;

    @Override
    public Reply answer(Exchange ex) {
        Store store = ex.store;
        String r = ex.param("r");
        if ("app/Img".equals(r)) {
            List<Object> list = new ArrayList<>();
            for (JsonElement src : store.array("splash")) {
                list.add(Reply.obj("src", src.getAsString()));
            }
            return Reply.ok(list);
        } else if ("app/Channel".equals(r)) {
            JsonElement channels = store.seed.getAsJsonObject("channels").get(String.valueOf(ex.intParam("c_type", 0)));
            return Reply.ok(Reply.obj("channels", channels == null ? new ArrayList<>() : channels));
        } else if ("news/news".equals(r) || "news/ByTag".equals(r)) {
            String channel = "news/news".equals(r) ? ex.param("channel_id") : ex.param("channelId");
            String tag = ex.param("tag");
            List<Object> news = new ArrayList<>();
            for (JsonElement e : store.array("news")) {
                JsonObject item = e.getAsJsonObject();
                boolean inChannel = isEmpty(channel) || channel.equals(item.get("channelId").getAsString());
                boolean tagged = tag == null || ("," + item.get("tags").getAsString() + ",").contains("," + tag + ",");
                if (inChannel && tagged) {
                    news.add(news(store, item));
                }
            }
            return list(ex, "news", news, "news/news".equals(r) ? channel : null, PAGE_SIZE);
        } else if ("news/videos".equals(r)) {
            String channel = ex.param("channel_id");
            List<Object> videos = new ArrayList<>();
            for (JsonElement e : store.array("videos")) {
                if (e.getAsJsonObject().get("video_channel").getAsString().equals(channel)) {
                    videos.add(video(store, e.getAsJsonObject()));
                }
            }
            return list(ex, "videos", videos, channel, PAGE_SIZE);
        } else if ("news/VideoDetail".equals(r)) {
            List<Object> recommend = new ArrayList<>();
            List<Object> related = new ArrayList<>();
            for (JsonElement e : store.array("videos")) {
                JsonObject video = e.getAsJsonObject();
                boolean isVideo = !"1".equals(video.get("opentype").getAsString());
                if (isVideo && video.get("video_channel").getAsString().equals(ex.param("video_channel"))) {
                    recommend.add(video(store, video));
                }
                if (isVideo && video.get("video_tags").getAsString().equals(ex.param("tag"))) {
                    related.add(video(store, video));
                }
            }
            return Reply.ok(Reply.obj("recommend", recommend, "related", related));
        } else if ("news/appcode".equals(r)) {
            JsonObject item = find(store, "news", "id", ex.param("article_id"));
            if (item == null) {
                return Reply.fail(1, "文章不存在");
            }
            return Reply.ok(detail(store, item));
        } else if ("news/Piccode".equals(r)) {
            JsonElement pictures = store.seed.getAsJsonObject("galleries").get(String.valueOf(ex.param("picid")));
            if (pictures == null) {
                return Reply.fail(1, "图集不存在");
            }
            List<Object> list = new ArrayList<>();
            int i = 1;
            for (JsonElement p : pictures.getAsJsonArray()) {
                list.add(Reply.obj("title", p.getAsJsonArray().get(0).getAsString(), "add_intro",
                        p.getAsJsonArray().get(1).getAsString(), "source", galleryPicture(ex.param("picid"), i++)));
            }
            return Reply.ok(list);
        } else if ("news/Type".equals(r)) {
            String id = ex.param("id");
            JsonObject item = find(store, "news", "id", id);
            if (item != null) {
                return Reply.ok(item.has("gallery") ? Reply.obj("type", 5, "id", item.get("gallery").getAsString())
                        : Reply.obj("type", 1, "id", id));
            }
            if (id != null && store.seed.getAsJsonObject("galleries").has(id)) {
                return Reply.ok(Reply.obj("type", 5, "id", id));
            }
            return Reply.fail(1, "内容不存在");
        }
        return Reply.fail(404, "未知接口 " + r);
    }

    /** Page p of the list as {name, hasMore, nextPage}, after carousel and link on page 1 of a channel. */
    static Reply list(Exchange ex, String name, List<Object> all, String channel, int size) {
        int p = Math.max(1, ex.intParam("p", 1));
        List<Object> page = Store.page(all, p, size);
        Map<String, Object> data = Reply.obj();
        if (p == 1 && channel != null) {
            data.put("carousel", channelItems(ex.store, "carousel", channel));
            data.put("link", channelItems(ex.store, "link", channel));
        }
        data.put(name, page);
        data.put("hasMore", p * size < all.size() ? 1 : 0);
        data.put("nextPage", page.isEmpty() ? p : p + 1);
        return Reply.ok(data);
    }

    private static List<Object> channelItems(Store store, String kind, String channel) {
        List<Object> list = new ArrayList<>();
        int i = 0;
        for (JsonElement e : store.array(kind)) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("channelId").getAsString().equals(channel)) {
                continue;
            }
            JsonObject url = item.getAsJsonObject("url");
            int type = url.get("type").getAsInt();
            String id = url.has("id") ? url.get("id").getAsString() : null;
            String articleUrl = type == 1 ? Store.threadUrl("article/" + id) : type == 5 ? Store.threadUrl("gallery/" + id) : null;
            Map<String, Object> out = Reply.obj("title", item.get("title").getAsString(), "url", url,
                    "channelId", channel, "articleUrl", articleUrl);
            if ("carousel".equals(kind)) {
                out.put("pictureUrl", "http://pic.example/carousel/" + channel + "-" + (++i) + ".jpg");
            }
            list.add(out);
        }
        return list;
    }

    static Map<String, Object> news(Store store, JsonObject item) {
        String id = item.get("id").getAsString();
        String articleUrl = Store.threadUrl("article/" + id);
        String showType = item.get("showType").getAsString();
        List<String> atlas = new ArrayList<>();
        Object url = null;
        if (item.has("gallery")) {
            String gallery = item.get("gallery").getAsString();
            int size = store.seed.getAsJsonObject("galleries").getAsJsonArray(gallery).size();
            for (int i = 1; i <= Math.min(3, size); i++) {
                atlas.add(galleryPicture(gallery, i));
            }
            url = Reply.obj("type", 5, "id", gallery);
            articleUrl = Store.threadUrl("gallery/" + gallery);
        } else if ("专题".equals(showType)) {
            url = Reply.obj("type", 6, "id", id);
        }
        return Reply.obj("id", id, "channelId", item.get("channelId").getAsString(), "title", item.get("title").getAsString(),
                "author", item.get("author").getAsString(), "author_avatar", Reply.obj("small_avatar", authorAvatar(item)),
                "comment", String.valueOf(store.count(articleUrl)), "tagType", item.get("tagType").getAsString(),
                "showType", showType, "pictureUrl", "http://pic.example/news/" + id + ".jpg",
                "digest", item.get("digest").getAsString(), "atlas", atlas, "url", url, "articleUrl", articleUrl);
    }

    private static Map<String, Object> detail(Store store, JsonObject item) {
        String channel = item.get("channelId").getAsString();
        List<Object> recommend = new ArrayList<>();
        for (JsonElement e : store.array("news")) {
            JsonObject other = e.getAsJsonObject();
            // Recommendations are simply the first three other articles in the same channel, in
            // seed order.
            if (other != item && other.get("channelId").getAsString().equals(channel) && recommend.size() < 3) {
                recommend.add(news(store, other));
            }
        }
        List<Object> links = new ArrayList<>();
        for (String tag : item.get("tags").getAsString().split(",")) {
            links.add(Reply.obj("tagName", tag, "tagValue", tag));
        }
        String id = item.get("id").getAsString();
        Map<String, Object> article = Reply.obj("id", id, "title", item.get("title").getAsString(),
                "subtitle", item.has("subtitle") ? item.get("subtitle").getAsString() : "",
                "author", item.get("author").getAsString(), "author_avatar", Reply.obj("small_avatar", authorAvatar(item)),
                "digest", item.get("digest").getAsString(), "content", item.get("content").getAsString(),
                "publishTime", item.get("time").getAsLong(), "url", Store.threadUrl("article/" + id),
                "tags", item.get("tags").getAsString());
        return Reply.obj("channelId", channel, "article", article, "recommend", recommend, "link", links);
    }

    static Map<String, Object> video(Store store, JsonObject item) {
        String vid = item.get("vid").getAsString();
        boolean article = "1".equals(item.get("opentype").getAsString());
        String articleId = article ? item.get("article_id").getAsString() : vid;
        String articleUrl = Store.threadUrl((article ? "article/" : "video/") + articleId);
        Map<String, Object> out = Reply.obj();
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            out.put(field.getKey(), field.getValue().getAsString());
        }
        out.put("channelId", item.get("video_channel").getAsString());
        out.put("video_cover", "http://pic.example/video/" + vid + ".jpg");
        out.put("video_url", "http://media.example/" + vid + "/1.mp4");
        out.put("video_comment_num", String.valueOf(store.count(articleUrl)));
        out.put("article_id", articleId);
        out.put("article_url", articleUrl);
        // User avatar URLs are made from the nickname's hashCode, so the picture is the generated
        // colour for that URL.
        out.put("user_avatar", "http://pic.example/author/" + item.get("user_nickname").getAsString().hashCode() + ".jpg");
        return out;
    }

    static JsonObject find(Store store, String list, String key, String value) {
        for (JsonElement e : store.array(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String authorAvatar(JsonObject item) {
        // Author avatars are likewise made from the author's name hash rather than a stored
        // picture.
        return "http://pic.example/author/" + item.get("author").getAsString().hashCode() + ".jpg";
    }

    static String galleryPicture(String gallery, int index) {
        return "http://pic.example/gallery/" + gallery + "/" + index + ".jpg";
    }

    static boolean isEmpty(String s) {
        // The literal string "null" also counts as empty, so channel_id=null lists every channel.
        return s == null || s.isEmpty() || "null".equals(s);
    }
}
