/*
 * Part of the local server stand-in: apps.example comment routes. Threads are keyed by the
 * article, video or gallery url; comments are added, replied to and liked per user and counted.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CommentRoutes implements Route {

    static final int PAGE_SIZE = 10;
    static final int HOT_VOTES = 3;

    @Override
    public Reply answer(Exchange ex) {
        Store store = ex.store;
        String r = ex.param("r");
        String url = ex.param("url");
        if (NewsRoutes.isEmpty(url)) {
            return Reply.fail(1, "缺少文章地址");
        }
        String viewer = viewer(ex);
        if ("comment/PicInfo".equals(r) || "comment/info".equals(r)) {
            return Reply.ok(info(ex, url));
        } else if ("comment/comment".equals(r)) {
            int p = Math.max(1, ex.intParam("p", 1));
            List<Store.Comment> top = store.thread(url, 0);
            Collections.reverse(top);
            Map<String, Object> data = Reply.obj("info", info(ex, url));
            if (p == 1) {
                List<Store.Comment> hot = new ArrayList<>();
                for (Store.Comment c : top) {
                    if (c.votes() >= HOT_VOTES) {
                        hot.add(c);
                    }
                }
                Collections.sort(hot, new Comparator<Store.Comment>() {
                    @Override
                    public int compare(Store.Comment a, Store.Comment b) {
                        return b.votes() - a.votes();
                    }
                });
                data.put("hot", json(store, Store.page(hot, 1, 3), viewer, true));
            }
            data.put("comment", json(store, Store.page(top, p, PAGE_SIZE), viewer, true));
            return Reply.ok(data);
        } else if ("comment/reply".equals(r)) {
            Store.Comment parent = store.comment(ex.param("parent_id"));
            if (parent == null || !parent.url.equals(url)) {
                return Reply.fail(2, "评论不存在");
            }
            return Reply.ok(Reply.obj("parent", comment(store, parent, viewer, false),
                    "reply", json(store, store.thread(url, parent.root), viewer, false)));
        } else if ("comment/add".equals(r)) {
            String key = ex.param("key");
            String content = key == null ? null : ex.param(key);
            if (content == null || content.trim().isEmpty()) {
                return Reply.fail(1, "评论内容不能为空");
            }
            Store.Comment parent = null;
            if (!NewsRoutes.isEmpty(ex.param("parent_id"))) {
                parent = store.comment(ex.param("parent_id"));
                if (parent == null || !parent.url.equals(url)) {
                    return Reply.fail(2, "评论不存在");
                }
            }
            Store.Account author = store.user(ex);
            String guest = "网友" + Integer.toHexString(ex.client().hashCode() & 0xffff);
            Store.Comment c = store.addComment(url, parent, author, author == null ? guest : null, content.trim());
            return Reply.ok(Reply.obj("cid", String.valueOf(c.id), "content", c.content, "username", c.username(),
                    "rs", true, "msg", "评论成功"));
        } else if ("comment/support".equals(r)) {
            Store.Comment c = store.comment(ex.param("cid"));
            if (c == null || !c.url.equals(url)) {
                return Reply.fail(2, "评论不存在");
            }
            boolean liked = c.likers.remove(viewer);
            if (!liked) {
                c.likers.add(viewer);
            }
            return Reply.ok(liked ? -1 : 1);
        }
        return Reply.fail(404, "未知接口 " + r);
    }

    /** Who likes: the signed-in account, else the app instance. */
    private static String viewer(Exchange ex) {
        Store.Account account = ex.store.user(ex);
        return account != null ? "yy" + account.yyuid : "app" + ex.client();
    }

    private static Map<String, Object> info(Exchange ex, String url) {
        return Reply.obj("content_key", "content_" + Integer.toHexString(url.hashCode()),
                "PHPSESSIONID", Integer.toHexString(ex.client().hashCode()) + Integer.toHexString(url.hashCode()),
                "total_num", ex.store.count(url), "com_num", ex.store.thread(url, 0).size());
    }

    private static List<Object> json(Store store, List<Store.Comment> list, String viewer, boolean withReplies) {
        List<Object> out = new ArrayList<>();
        for (Store.Comment c : list) {
            out.add(comment(store, c, viewer, withReplies));
        }
        return out;
    }

    private static Map<String, Object> comment(Store store, Store.Comment c, String viewer, boolean withReplies) {
        List<Store.Comment> replies = c.parent == 0 ? store.thread(c.url, c.id) : new ArrayList<Store.Comment>();
        Map<String, Object> out = Reply.obj("comment_id", String.valueOf(c.id), "username", c.username(),
                "contents", c.content, "user_img_center", Store.avatarUrl(c.author == null ? 0 : c.author.uid, "middle"),
                "created", c.created, "vote", c.votes(), "is_zan", c.likers.contains(viewer) ? 1 : 0,
                "comment_reply_total", replies.size(), "comment_parent_id", String.valueOf(c.parent),
                "comment_parent_ids", c.parentIds);
        if (withReplies) {
            out.put("reply", json(store, Store.page(replies, 1, 3), viewer, false));
        }
        return out;
    }
}
