/*
 * Part of the local server stand-in: the forum API (http://bbs.example/api/mobile/index.php?module=…)
 * with the modules, parameters and fields that com.duowan.bbs.api.ApiClient2 defines: sign-in by
 * YY token and activation, profiles, follows, followed forums and signing, favourites, a user's
 * threads and replies, forum thread lists, thread posts and replies, friends.
 */
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers each forum module from the in-memory Store alone, with no database behind it. Followers,
 * experience, user replies and thread lists are worked out by scanning every member or every
 * thread on each request.
 */
final class ForumRoutes implements Route {

    static final int PER_PAGE = 20;
    static final int POSTS_PER_PAGE = 10;
    /** Experience needed for each level after the first. */
    static final int[] LEVELS = {10, 30, 60, 100, 200};

    @Override
    public Reply answer(Exchange ex) {
        Store store = ex.store;
        String module = ex.param("module");
        if ("verifytoken".equals(module) || "activeuser".equals(module)) {
            return signIn(ex, "activeuser".equals(module));
        }
        Store.Account me = store.member(ex);
        int uid = ex.intParam("uid", 0);
        Store.Account who = uid == 0 ? me : store.members.get(uid);
        int page = Math.max(1, ex.intParam("page", 1));
        boolean needsMe = !"forumdisplay".equals(module) && !"viewthread".equals(module)
                && !(uid != 0 && ("profile".equals(module) || "subscribelist".equals(module) || "userthreads".equals(module)
                || "userreplies".equals(module) || "forumlist".equals(module)));
        if (needsMe && me == null) {
            return Reply.forum(null, "to_login", "请先登录");
        }
        if (uid != 0 && who == null) {
            return Reply.forum(null, "user_not_exist", "用户不存在");
        }
        if ("validatelogin".equals(module)) {
            return Reply.forum(vars(me), "login_succeed", "欢迎回来，" + me.name);
        } else if ("editprofile".equals(module)) {
            if (ex.param("signature") != null) {
                me.signature = ex.param("signature");
            }
            if (ex.files.containsKey("avatar")) {
                me.avatar = ex.files.get("avatar").get(0);
            }
            return Reply.forum(vars(me), "edit_profile_succeed", "资料已保存");
        } else if ("profile".equals(module)) {
            return Reply.forum(vars(me, "space", Reply.obj("uid", who.uid, "username", who.name,
                    "sign", who.signature, "follower", followers(store, who).size(), "following", who.following.size(),
                    "isfollow", me != null && me.following.contains(who.uid) ? 1 : 0)),
                    null, null);
        } else if ("subscribelist".equals(module) || "friend".equals(module)) {
            List<Integer> uids = "follower".equals(ex.param("type")) ? followers(store, who) : new ArrayList<>(who.following);
            List<Object> list = new ArrayList<>();
            for (int id : Store.page(uids, page, PER_PAGE)) {
                Store.Account user = store.members.get(id);
                list.add(Reply.obj("uid", id, "username", user.name, "sign", user.signature));
            }
            return Reply.forum(vars(me, "list", list, "perpage", PER_PAGE), null, null);
        } else if ("subscribe".equals(module)) {
            if (who == me) {
                return Reply.forum(null, "subscribe_self", "不能关注自己");
            } else if ("del".equals(ex.param("op"))) {
                me.following.remove(who.uid);
                return Reply.forum(vars(me), "unsubscribe_succeed", "已取消关注");
            }
            me.following.add(who.uid);
            return Reply.forum(vars(me), "subscribe_succeed", "关注成功");
        } else if ("forumlist".equals(module)) {
            List<Object> list = new ArrayList<>();
            for (int fid : who.forums) {
                list.add(Reply.obj("fid", fid, "name", store.forums.get(fid).get("name"), "icon",
                        "http://pic.example/forum/" + fid + ".png", "pvalue", experience(store, who, fid),
                        "signed", signedToday(who, fid) ? 1 : 0));
            }
            List<Integer> levels = new ArrayList<>();
            for (int level : LEVELS) {
                levels.add(level);
            }
            return Reply.forum(vars(me, "forumlist", list, "plevel_setting", levels), null, null);
        } else if ("cancelattention".equals(module)) {
            for (String fid : String.valueOf(ex.param("fids")).split(",")) {
                me.forums.remove(Integer.valueOf(Exchange.toInt(fid, 0)));
            }
            return Reply.forum(vars(me), "cancel_attention_succeed", "已取消关注");
        } else if ("sign".equals(module)) {
            int fid = ex.intParam("fid", 0);
            if (!store.forums.containsKey(fid)) {
                return Reply.forum(null, "forum_not_exist", "版块不存在");
            } else if (signedToday(me, fid)) {
                return Reply.forum(null, "sign_already", "今天已经签到过了");
            }
            if (!me.signs.containsKey(fid)) {
                me.signs.put(fid, new HashSet<Long>());
            }
            me.signs.get(fid).add(today());
            me.forums.add(fid);
            return Reply.forum(vars(me, "signdata", Reply.obj("gameid", fid)), "sign_succeed", "签到成功");
        } else if ("favthreadlist".equals(module)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Long> fav : who.favourites.entrySet()) {
                Store.Thread thread = store.threads.get(fav.getKey());
                list.add(0, Reply.obj("tid", thread.tid, "subject", thread.subject,
                        "author", Store.name(store.members.get(thread.first().authorUid)), "dateline", fav.getValue()));
            }
            return Reply.forum(vars(me, "list", Store.page(list, page, PER_PAGE), "perpage", PER_PAGE), null, null);
        } else if ("favthread".equals(module)) {
            Store.Thread thread = store.threads.get(ex.intParam("tid", 0));
            if (thread == null) {
                return Reply.forum(null, "thread_not_exist", "帖子不存在");
            } else if ("del".equals(ex.param("op"))) {
                me.favourites.remove(thread.tid);
                return Reply.forum(vars(me), "favorite_delete_succeed", "已取消收藏");
            }
            me.favourites.put(thread.tid, System.currentTimeMillis() / 1000);
            return Reply.forum(vars(me), "favorite_succeed", "收藏成功");
        } else if ("userreplies".equals(module)) {
            List<Object> list = new ArrayList<>();
            for (Store.Thread thread : store.threads.values()) {
                for (Store.Post post : thread.posts) {
                    if (post.authorUid == who.uid && post != thread.first()) {
                        list.add(0, Reply.obj("tid", thread.tid, "pid", post.pid, "subject", thread.subject,
                                "message", post.message, "dateline", post.dateline));
                    }
                }
            }
            return Reply.forum(vars(me, "data", Store.page(list, page, PER_PAGE), "perpage", PER_PAGE), null, null);
        } else if ("userthreads".equals(module) || "forumdisplay".equals(module)) {
            int fid = ex.intParam("fid", 0);
            boolean forum = "forumdisplay".equals(module);
            if (forum && !store.forums.containsKey(fid)) {
                return Reply.forum(null, "forum_not_exist", "版块不存在");
            }
            List<Store.Thread> threads = new ArrayList<>();
            for (Store.Thread thread : store.threads.values()) {
                if (forum ? thread.fid == fid : thread.first().authorUid == who.uid) {
                    threads.add(thread);
                }
            }
            Collections.sort(threads, new java.util.Comparator<Store.Thread>() {
                @Override
                public int compare(Store.Thread a, Store.Thread b) {
                    return Long.compare(b.last().dateline, a.last().dateline);
                }
            });
            List<Object> data = new ArrayList<>();
            for (Store.Thread thread : Store.page(threads, page, PER_PAGE)) {
                data.add(thread(store, thread));
            }
            Map<String, Object> vars = vars(me, "data", data, "perpage", PER_PAGE);
            if (forum) {
                vars.put("forum", Reply.obj("fid", fid, "name", store.forums.get(fid).get("name"),
                        "signed", me != null && signedToday(me, fid) ? 1 : 0));
            }
            return Reply.forum(vars, null, null);
        } else if ("viewthread".equals(module)) {
            Store.Thread thread = store.threads.get(ex.intParam("tid", 0));
            if (thread == null) {
                return Reply.forum(null, "thread_not_exist", "帖子不存在");
            }
            int pid = ex.intParam("pid", 0);
            for (int i = 0; i < thread.posts.size(); i++) {
                if (pid > 0 && thread.posts.get(i).pid == pid) {
                    page = i / POSTS_PER_PAGE + 1;
                }
            }
            thread.views++;
            List<Object> posts = new ArrayList<>();
            int position = (page - 1) * POSTS_PER_PAGE;
            for (Store.Post post : Store.page(thread.posts, page, POSTS_PER_PAGE)) {
                posts.add(Reply.obj("pid", post.pid, "author", Store.name(store.members.get(post.authorUid)),
                        "authorid", post.authorUid, "message", post.message, "dateline", post.dateline, "position", ++position));
            }
            return Reply.forum(vars(me, "thread", thread(store, thread), "postlist", posts, "page", page,
                    "totalpage", (thread.posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE, "perpage", POSTS_PER_PAGE),
                    null, null);
        } else if ("sendreply".equals(module)) {
            Store.Thread thread = store.threads.get(ex.intParam("tid", 0));
            if (thread == null) {
                return Reply.forum(null, "thread_not_exist", "帖子不存在");
            }
            StringBuilder message = new StringBuilder(ex.param("message") == null ? "" : ex.param("message").trim());
            if (ex.files.containsKey("attach")) {
                for (byte[] picture : ex.files.get("attach")) {
                    store.attachments.add(picture);
                    message.append("\n[img]http://bbs.example/data/attachment/").append(store.attachments.size()).append(".jpg[/img]");
                }
            }
            if (message.toString().trim().isEmpty()) {
                return Reply.forum(null, "post_sm_isnull", "回复内容不能为空");
            }
            Store.Post post = store.addPost(thread, me.uid, message.toString().trim(), System.currentTimeMillis() / 1000);
            return Reply.forum(vars(me, "tid", thread.tid, "pid", post.pid), "post_reply_succeed", "回复成功");
        }
        return Reply.forum(null, "module_not_exist", "未知接口 " + module);
    }

    /** verifytoken: a member signs in, a new account is asked to activate; activeuser: makes the member. */
    private static Reply signIn(Exchange ex, boolean activate) {
        Store store = ex.store;
        long yyuid;
        try {
            yyuid = Long.parseLong(ex.param("yyuid"));
        } catch (RuntimeException e) {
            return Reply.forum(null, "verify_token_failed", "账号信息有误");
        }
        if (!ticketNames(ex.param("otp"), yyuid)) {
            return Reply.forum(null, "verify_token_failed", "登录凭证无效，请重新登录");
        }
        Store.Account account = store.account(yyuid);
        if (activate && account.uid == 0) {
            String name = ex.param("username") == null ? "" : ex.param("username").trim();
            if (name.isEmpty()) {
                return Reply.forum(null, "username_empty", "用户名不能为空");
            }
            account = store.signUp(yyuid, name);
            if (account == null) {
                return Reply.forum(null, "username_exists", "用户名“" + name + "”已被使用");
            }
        }
        if (account.uid == 0) {
            return Reply.forum(vars(null, "auth", "", "saltkey", ""), "user_need_activate", "请先激活论坛账号");
        }
        store.link(ex, yyuid);
        return Reply.forum(vars(account, "auth", account.auth, "saltkey", account.saltkey),
                activate ? "active_user_succeed" : "verify_token_succeed", "登录成功");
    }

    /** The one-time ticket must be there; when it reads "udb:<yyuid>:…" it must name this yyuid. */
    private static boolean ticketNames(String otp, long yyuid) {
        if (otp == null || otp.isEmpty()) {
            return false;
        }
        try {
            String ticket = new String(Base64.getMimeDecoder().decode(otp), "UTF-8");
            return !ticket.startsWith("udb:") || ticket.startsWith("udb:" + yyuid + ":");
        } catch (Exception e) {
            return true;
        }
    }

    /** Variables: the signed-in member (if any) and the given fields. */
    private static Map<String, Object> vars(Store.Account me, Object... fields) {
        Map<String, Object> vars = Reply.obj(fields);
        vars.put("member_uid", me == null ? 0 : me.uid);
        vars.put("member_username", me == null ? "" : me.name);
        return vars;
    }

    private static Map<String, Object> thread(Store store, Store.Thread thread) {
        Store.Post first = thread.first();
        return Reply.obj("tid", thread.tid, "subject", thread.subject, "author", Store.name(store.members.get(first.authorUid)),
                "authorid", first.authorUid, "replies", thread.posts.size() - 1, "views", thread.views,
                "dateline", first.dateline);
    }

    private static List<Integer> followers(Store store, Store.Account who) {
        List<Integer> uids = new ArrayList<>();
        for (Store.Account member : store.members.values()) {
            if (member.following.contains(who.uid)) {
                uids.add(member.uid);
            }
        }
        return uids;
    }

    /** 10 per post in the forum, 5 per day signed there. */
    private static int experience(Store store, Store.Account who, int fid) {
        int value = 0;
        for (Store.Thread thread : store.threads.values()) {
            for (Store.Post post : thread.posts) {
                value += thread.fid == fid && post.authorUid == who.uid ? 10 : 0;
            }
        }
        Set<Long> days = who.signs.get(fid);
        return value + (days == null ? 0 : 5 * days.size());
    }

    private static boolean signedToday(Store.Account who, int fid) {
        return who.signs.containsKey(fid) && who.signs.get(fid).contains(today());
    }

    /**
     * Days are counted from epoch milliseconds in UTC, so "signed today" resets at UTC midnight.
     */
    private static long today() {
        return System.currentTimeMillis() / 86400000L;
    }
}
