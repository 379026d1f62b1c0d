/*
 * Part of the local server stand-in: the seed data (seed.json beside this file) and everything the
 * requests change: accounts, sign-ins, comments and likes, follows, favourites, forum threads and
 * posts, read marks for messages.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    /** A YY account (by yyuid); a forum member too once it has a uid. */
    public static final class Account {
        public final long yyuid;
        public int uid;
        public String name;
        public String signature = "";
        public String auth;
        public String saltkey;
        public byte[] avatar;
        public final Set<Integer> following = new LinkedHashSet<>();
        public final Set<Integer> forums = new LinkedHashSet<>();
        /** Favourite threads (tid → when, in seconds), in the order added. */
        public final Map<Integer, Long> favourites = new LinkedHashMap<>();
        /** Days (since 1970) the account signed in at each forum. */
        public final Map<Integer, Set<Long>> signs = new HashMap<>();
        public int readReplies;
        public int readSystem;

        Account(long yyuid) {
            this.yyuid = yyuid;
        }
    }

    public static final class Comment {
        public int id;
        public String url;
        public int parent;
        public int root;
        public String parentIds;
        public Account author;
        public String guest;
        public String content;
        public long created;
        public final Set<String> likers = new LinkedHashSet<>();
        public int seedVotes;

        public String username() {
            return author != null ? name(author) : guest;
        }

        public int votes() {
            return seedVotes + likers.size();
        }
    }

    public static final class Post {
        public int pid;
        public int tid;
        public int authorUid;
        public String message;
        public long dateline;
    }

    public static final class Thread {
        public int tid;
        public int fid;
        public String subject;
        public int views;
        public final List<Post> posts = new ArrayList<>();

        public Post first() {
            return posts.get(0);
        }

        public Post last() {
            return posts.get(posts.size() - 1);
        }
    }

    public final JsonObject seed;
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Account> members = new LinkedHashMap<>();
    /** Third-party sign-ins (source:partner id) → {username, accountinfo, nickname}. */
    public final Map<String, String[]> thirdParty = new LinkedHashMap<>();
    /** App (see Exchange.client) or device address → {the yyuid last seen signed in there, when}. */
    public final Map<String, long[]> clients = new HashMap<>();
    private long mLinks;
    public final List<Comment> comments = new ArrayList<>();
    public final Map<Integer, Map<String, Object>> forums = new LinkedHashMap<>();
    public final Map<Integer, Thread> threads = new LinkedHashMap<>();
    /** Pictures attached to forum replies, served at http://bbs.example/data/attachment/<index + 1>.jpg */
    public final List<byte[]> attachments = new ArrayList<>();
    private int mNextUid = 1;
    private int mNextPid = 1;

    private Store(JsonObject seed) {
        this.seed = seed;
        JsonObject forum = seed.getAsJsonObject("forum");
        // The seed's forum users become members 1, 2, 3... in order: the uids its follows, forums,
        // threads and comments name.
        for (JsonElement e : forum.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Account account = signUp(u.get("yyuid").getAsLong(), u.get("name").getAsString());
            account.signature = u.get("signature").getAsString();
        }
        for (JsonElement e : forum.getAsJsonArray("follows")) {
            members.get(e.getAsJsonArray().get(0).getAsInt()).following.add(e.getAsJsonArray().get(1).getAsInt());
        }
        for (JsonElement e : forum.getAsJsonArray("forums")) {
            JsonObject f = e.getAsJsonObject();
            int fid = f.get("fid").getAsInt();
            forums.put(fid, Reply.obj("fid", fid, "name", f.get("name").getAsString(),
                    "description", f.get("description").getAsString()));
            for (JsonElement uid : f.getAsJsonArray("members")) {
                members.get(uid.getAsInt()).forums.add(fid);
            }
        }
        for (JsonElement e : forum.getAsJsonArray("threads")) {
            JsonObject t = e.getAsJsonObject();
            Thread thread = new Thread();
            thread.tid = t.get("tid").getAsInt();
            thread.fid = t.get("fid").getAsInt();
            thread.subject = t.get("subject").getAsString();
            thread.views = t.get("views").getAsInt();
            threads.put(thread.tid, thread);
            long time = t.get("time").getAsLong();
            for (JsonElement p : t.getAsJsonArray("posts")) {
                addPost(thread, p.getAsJsonArray().get(0).getAsInt(), p.getAsJsonArray().get(1).getAsString(), time);
                time += 600;
            }
        }
        List<Comment> seeded = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            Comment parent = c.has("reply_to") ? seeded.get(c.get("reply_to").getAsInt()) : null;
            Comment comment = addComment(threadUrl(c.get("thread").getAsString()), parent,
                    members.get(c.get("user").getAsInt()), null, c.get("content").getAsString());
            comment.seedVotes = c.get("vote").getAsInt();
            comment.created = 1475290000L + comment.id * 3600L;
            seeded.add(comment);
        }
    }

    /** Reads seed.json from the class path (server/seed.json) or from stubs/server/ under the working directory. */
    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/seed.json"));
        }
        try {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    public JsonArray array(String key) {
        return seed.getAsJsonArray(key);
    }

    // ---- accounts ----

    /** The account for a yyuid, created at its first sign-in. */
    public Account account(long yyuid) {
        Account account = accounts.get(yyuid);
        if (account == null) {
            account = new Account(yyuid);
            accounts.put(yyuid, account);
        }
        return account;
    }

    public Account byName(String name) {
        for (Account account : members.values()) {
            if (account.name.equalsIgnoreCase(name.trim())) {
                return account;
            }
        }
        return null;
    }

    /** Makes the yyuid a forum member with the name; null when another member has the name. */
    public Account signUp(long yyuid, String name) {
        Account other = byName(name);
        Account account = account(yyuid);
        if (other != null && other != account) {
            return null;
        }
        if (account.uid == 0) {
            account.uid = mNextUid++;
            account.auth = UUID.randomUUID().toString().replace("-", "");
            account.saltkey = account.auth.substring(0, 8);
            members.put(account.uid, account);
        }
        account.name = name.trim();
        return account;
    }

    /** The member whose auth travels in one of the request's cookies, else null. */
    public Account member(Exchange ex) {
        for (String value : ex.cookies.values()) {
            for (Account account : members.values()) {
                if (account.auth != null && value.equals(account.auth)) {
                    link(ex, account.yyuid);
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * The account signed in on the asking app: as last named by a request from the same app (its
     * id in the User-Agent) or from the same device (address), whichever came later.
     */
    public Account user(Exchange ex) {
        long[] app = clients.get(ex.client());
        long[] device = clients.get(ex.address());
        long[] link = app == null || device != null && device[1] > app[1] ? device : app;
        return link == null ? null : accounts.get(link[0]);
    }

    public void link(Exchange ex, long yyuid) {
        long[] link = {yyuid, ++mLinks};
        clients.put(ex.client(), link);
        clients.put(ex.address(), link);
    }

    public void unlink(Exchange ex) {
        clients.remove(ex.client());
        clients.remove(ex.address());
    }

    /** The member name, or a name made from the yyuid for an account that has none yet. */
    public static String name(Account account) {
        return account.name != null ? account.name : "YY" + account.yyuid;
    }

    public static String avatarUrl(int uid, String size) {
        String id = String.format("%09d", uid);
        return "http://avatar.bbs.example/" + id.substring(0, 3) + "/" + id.substring(3, 5) + "/" + id.substring(5, 7)
                + "/" + id.substring(7) + "_avatar_" + size + ".jpg";
    }

    // ---- comments (threads keyed by the article, video or gallery url) ----

    /** "article/1001" → http://apps.example/article/1001.html */
    public static String threadUrl(String kindAndId) {
        return "http://apps.example/" + kindAndId + ".html";
    }

    public Comment addComment(String url, Comment parent, Account author, String guest, String content) {
        Comment comment = new Comment();
        comment.id = comments.size() + 1;
        comment.url = url;
        comment.parent = parent == null ? 0 : parent.id;
        comment.root = parent == null ? comment.id : parent.root;
        comment.parentIds = parent == null ? "0" : parent.parentIds.equals("0") ? String.valueOf(parent.id)
                : parent.parentIds + "," + parent.id;
        comment.author = author;
        comment.guest = guest;
        comment.content = content;
        comment.created = System.currentTimeMillis() / 1000;
        comments.add(comment);
        return comment;
    }

    public Comment comment(String id) {
        try {
            return comments.get(Integer.parseInt(id) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Comments of a thread in posting order; top-level only, or the replies under one root. */
    public List<Comment> thread(String url, int root) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.url.equals(url) && (root == 0 ? c.parent == 0 : c.root == root && c.id != root)) {
                list.add(c);
            }
        }
        return list;
    }

    public int count(String url) {
        int n = 0;
        for (Comment c : comments) {
            if (c.url.equals(url)) {
                n++;
            }
        }
        return n;
    }

    /** Replies others made to the account's comments, newest first. */
    public List<Comment> repliesTo(Account account) {
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            Comment parent = c.parent == 0 ? null : comments.get(c.parent - 1);
            if (parent != null && parent.author == account && c.author != account) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- forum ----

    public Post addPost(Thread thread, int authorUid, String message, long dateline) {
        Post post = new Post();
        post.pid = mNextPid++;
        post.tid = thread.tid;
        post.authorUid = authorUid;
        post.message = message;
        post.dateline = dateline;
        thread.posts.add(post);
        return post;
    }

    /** One page (from 1) of a list; the page size is the caller's. */
    public static <T> List<T> page(List<T> all, int p, int size) {
        int from = Math.max(0, (p - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
