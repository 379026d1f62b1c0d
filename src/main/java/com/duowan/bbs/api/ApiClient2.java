/*
 * Sends every forum API call through ApiClient's shared Volley queue. buildUrl turns a module name
 * and alternating key/value arguments into the URL; get wraps it in a BbsRequest, while the two
 * upload calls build a MultipartRequest instead. Every public call except verifyToken,
 * activateUser, validateLogin and clearCaches first captures its arguments in a request object. On
 * reply or failure it posts an event holding that object plus either the parsed Rsp or the
 * VolleyError, so subscribers can tell which call answered. The signed-in user is looked up only
 * when Volley asks for headers, and cached lists are keyed by that user's uid as well as the URL.
 */
package com.duowan.bbs.api;

import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.api.ApiClient;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.GetForumThreadsVar;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetSignVar;
import com.duowan.bbs.comm.GetThreadPostsVar;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.Rsp;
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
import com.duowan.login.LoginStatus;
import com.duowan.login.LoginUser;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum API, in ApiClient's pattern and on its Volley queue, a single 30-second attempt per
 * request, results posted on the default EventBus (the sign-in calls use listeners).
 *
 * Every call is {@code http://bbs.example/api/mobile/index.php?module=<module>&<params>} (values
 * URL-encoded, pages 1-based, uid 0 = the signed-in user). The reply is
 * {@code {"Variables":{...},"Message":{"messageval":"...","messagestr":"..."}}}. A list reply
 * carries Variables; a failure carries none and says why in Message ("to_login" when the call
 * needs a signed-in user). An action succeeds with a messageval ending in "_succeed". The
 * signed-in user's cookie ("auth=...;saltkey=...;") goes in a Cookie header; the server knows the
 * user by it.
 *
 * <pre>
 * module          params                          Variables fields read
 * verifytoken     appid, yyuid, otp, imei         auth, saltkey, member_uid, member_username;
 *                                                 messageval verify_token_succeed, or
 *                                                 user_need_activate for a new account
 * activeuser      appid, username, gender, yyuid, as verifytoken; active_user_succeed
 *                 otp, imei
 * validatelogin   -                               (nothing read)
 * editprofile     POST multipart: signature,      -
 *                 avatar (file, optional)
 * subscribelist   uid, type (follower|following), list[uid, username, sign], perpage
 *                 page
 * subscribe       uid, op (on|del)                -
 * forumlist       uid                             forumlist[fid, name, icon, pvalue, signed],
 *                                                 plevel_setting[int]
 * cancelattention fids (comma separated)          -
 * sign            fid                             signdata.gameid (the fid)
 * favthreadlist   uid, page                       list[tid, subject, author, dateline], perpage
 * favthread       tid, op (add|del)               -
 * userreplies     uid, page                       data[tid, pid, subject, message, dateline], perpage
 * userthreads     uid, page                       data[tid, subject, author, authorid, replies,
 *                                                 views, dateline], perpage
 * forumdisplay    fid, page                       forum{fid, name, signed}, data[as userthreads],
 *                                                 perpage
 * viewthread      tid, pid (0 = none), page       thread{as userthreads}, postlist[pid, author,
 *                                                 authorid, message (BBCode), dateline, position],
 *                                                 page, totalpage, perpage
 * sendreply       POST multipart: tid, message,   -
 *                 attach (files, optional)
 * profile         uid                             space{uid, username, sign, follower, following,
 *                                                 isfollow}
 * friend          page                            list[uid, username], perpage
 * </pre>
 * Dates are in seconds; flags (signed, isfollow) are 1 or 0.
 */
public class ApiClient2 {

    /**
     * Also appears as the host in URL_API, which every request URL starts with.
     */
    public static final String HOST = "bbs.example";
    public static final String URL_API = "http://" + HOST + "/api/mobile/index.php?module=";

    /**
     * Despite the name, this timeout is applied to every request, GET or POST, because BbsRequest
     * sets it for all of them.
     */
    private static final int POST_TIME_OUT = 30 * 1000;

    /**
     * Adapts GsonRequest to a listener of the reply and sends the signed-in user's cookie.
     */
    public static class BbsRequest<V> extends GsonRequest<Rsp<V>> {

        /**
         * key, softTtl, ttl and readCache are handed unchanged to GsonRequest. Its listener
         * receives a pair, and only the parsed reply (first) is passed on here; the Boolean is
         * dropped.
         */
        public BbsRequest(int method, String url, Type type, String key, long softTtl, long ttl, boolean readCache,
                          final Response.Listener<Rsp<V>> listener, Response.ErrorListener errorListener) {
            super(method, url, type, key, softTtl, ttl, readCache, new Response.Listener<Pair<Rsp<V>, Boolean>>() {
                @Override
                public void onResponse(Pair<Rsp<V>, Boolean> response) {
                    // A null listener is allowed; validateLogin passes null and the reply is then
                    // discarded.
                    if (listener != null) {
                        listener.onResponse(response.first);
                    }
                }
            }, errorListener);
            // Volley's DefaultRetryPolicy with 0 retries means a single attempt that times out
            // after 30000 ms. The 1.0 backoff multiplier has no effect, because no second attempt
            // is made.
            setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // A new map on each call. The user is read when Volley requests headers, not when the
            // request object is built, so the cookie reflects the login state at send time.
            HashMap<String, String> headers = new HashMap<String, String>();
            LoginUser user = LoginStatus.getLoginUser();
            // Signed-out requests go without any Cookie header. The server then cannot identify
            // the user, and calls that need one answer with "to_login".
            if (user != null && user.isLogin()) {
                headers.put("Cookie", user.getUserCookie());
            }
            return headers;
        }
    }

    /**
     * A POST of multipart/form-data: the text fields, then each file under its part name.
     */
    public static class MultipartRequest<V> extends BbsRequest<V> {

        /**
         * The same constant is used both in the Content-Type header and as the delimiter between
         * body parts, so those two always agree.
         */
        private static final String BOUNDARY = "----bbs-form-boundary";
        private final Map<String, String> fields;
        /**
         * Each pair holds the form part name (first) and a local file path (second); the file is
         * read only when the body is built.
         */
        private final ArrayList<Pair<String, String>> files;

        public MultipartRequest(String url, Type type, Map<String, String> fields, ArrayList<Pair<String, String>> files,
                                Response.Listener<Rsp<V>> listener, Response.ErrorListener errorListener) {
            // Uploads are POST with no cache key and zero cache lifetimes, and they are never
            // served from the cache.
            super(Method.POST, url, type, null, 0, 0, false, listener, errorListener);
            this.fields = fields;
            this.files = files;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Text fields come first, in the HashMap's iteration order. Each part is the
                // delimiter, a Content-Disposition line, a blank line, the UTF-8 value and CRLF.
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
                }
                // Files follow the fields. Each file's part header carries only the last path
                // segment as its filename and a generic octet-stream type, then the raw bytes and
                // CRLF.
                for (Pair<String, String> file : files) {
                    File f = new File(file.second);
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.first
                            + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    InputStream in = new FileInputStream(f);
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of file, which ends the copy; the 8 KB buffer just
                    // bounds each chunk.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter ends with an extra "--". For example, fields {signature:
                // "hi"} with no files produce "------bbs-form-boundary\r\nContent-Disposition:
                // form-data; name=\"signature\"\r\n\r\nhi\r\n------bbs-form-boundary--\r\n".
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                // Volley lets getBody throw only this; the caller gets it as a network error.
                throw new AuthFailureError(e.toString());
            }
            // The whole body, files included, is assembled in memory, and it is rebuilt each time
            // Volley calls getBody.
            return out.toByteArray();
        }
    }

    /**
     * keysAndValues alternate: name, value, name, value...
     */
    static String buildUrl(String module, Object... keysAndValues) {
        // Keys are appended as they are, while values go through String.valueOf and URL encoding.
        // For example, ("sign", "fid", 7) gives URL_API + "sign&fid=7", and the value "a b"
        // becomes "a+b". With an odd count, the last key has no value and the loop bound skips it.
        StringBuilder sb = new StringBuilder(URL_API).append(module);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                sb.append('&').append(keysAndValues[i]).append('=');
                // UTF-8 is a charset every Java platform must support, so the empty catch below is
                // not reached in practice.
                sb.append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Lists depend on who asks, so their cache key holds the signed-in uid beside the URL.
     */
    private static String userKey(String url) {
        // A signed-out caller gets uid 0. For example, the same page URL is keyed "…#12" for user
        // 12 and "…#0" when signed out, so one user's cached list is not shown to another.
        LoginUser user = LoginStatus.getLoginUser();
        return url + "#" + (user != null ? user.getUserId() : 0);
    }

    /**
     * A GET; with readCache the reply may come from the cache (soft 5 min, hard 24 h).
     */
    private static <V> void get(String url, Type type, boolean cached, boolean readCache,
                                Response.Listener<Rsp<V>> listener, Response.ErrorListener errorListener) {
        // Uncached calls get no key and zero lifetimes. Every such caller also passes readCache
        // false, so those replies come only from the network.
        ApiClient.getRequestQueue().add(new BbsRequest<V>(Request.Method.GET, url, type, cached ? userKey(url) : null,
                cached ? 5 * 60 : 0, cached ? 24 * 3600 : 0, readCache, listener, errorListener));
    }

    public static void clearCaches() {
        // Delegates to ApiClient, whose queue these requests share; cached forum lists are
        // presumably dropped as well, though that depends on ApiClient.
        ApiClient.clearCaches();
    }

    public static void verifyToken(String appid, long yyuid, String otp, String imei,
                                   Response.Listener<Rsp<Rsp.Variables>> listener, Response.ErrorListener errorListener) {
        // Unlike most calls, the result goes straight to the caller's listener and no EventBus
        // event is posted. It is uncached, so a one-time code is always sent to the server.
        String url = buildUrl("verifytoken", "appid", appid, "yyuid", yyuid, "otp", otp, "imei", imei);
        get(url, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), false, false, listener, errorListener);
    }

    public static void activateUser(String appid, String username, int gender, long yyuid, String otp, String imei,
                                    Response.Listener<Rsp<Rsp.Variables>> listener, Response.ErrorListener errorListener) {
        // gender is sent as its decimal number; the reply has the same shape as verifyToken's.
        String url = buildUrl("activeuser", "appid", appid, "username", username, "gender", gender, "yyuid", yyuid,
                "otp", otp, "imei", imei);
        get(url, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), false, false, listener, errorListener);
    }

    /**
     * Fire-and-forget: tells the forum the signed-in user's session is in use.
     */
    public static void validateLogin() {
        get(buildUrl("validatelogin"), new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), false, false, null, null);
    }

    /**
     * avatarPath is a local picture, or null to keep the avatar; a null signature keeps the signature.
     */
    public static void editUserProfile(String signature, String avatarPath) {
        // Kept so the posted event tells subscribers which signature and avatar were sent.
        final EditProfileEvent.EditProfileReq req = new EditProfileEvent.EditProfileReq(signature, avatarPath);
        HashMap<String, String> fields = new HashMap<String, String>();
        // A null argument adds no part at all. With both arguments null, the body is just the
        // closing delimiter.
        if (signature != null) {
            fields.put("signature", signature);
        }
        ArrayList<Pair<String, String>> files = new ArrayList<Pair<String, String>>();
        if (avatarPath != null) {
            files.add(Pair.create("avatar", avatarPath));
        }
        // Goes straight to the queue rather than through get(), because it needs a POST with a
        // multipart body.
        ApiClient.getRequestQueue().add(new MultipartRequest<Rsp.Variables>(buildUrl("editprofile"),
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), fields, files, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> body) {
                // Posted for any parsed reply; whether the edit worked is decided from the reply's
                // messageval, not here.
                EventBus.getDefault().post(new EditProfileEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new EditProfileEvent(req, error));
            }
        }));
    }

    public static void getMySubscriberList(int uid, String type, int pageIndex, boolean readCache) {
        // The request object records uid, type and page so a subscriber can match the reply to the
        // page it asked for.
        final GetMySubscribeListEvent.GetMySubscribeListReq req = new GetMySubscribeListEvent.GetMySubscribeListReq(uid, type, pageIndex);
        // type is "follower" or "following" and pageIndex starts at 1; uid 0 means the signed-in
        // user.
        String url = buildUrl("subscribelist", "uid", uid, "type", type, "page", pageIndex);
        get(url, new TypeToken<Rsp<GetUserSubscribeListVar>>() {}.getType(), true, readCache,
                new Response.Listener<Rsp<GetUserSubscribeListVar>>() {
            @Override
            public void onResponse(Rsp<GetUserSubscribeListVar> body) {
                EventBus.getDefault().post(new GetMySubscribeListEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMySubscribeListEvent(req, error));
            }
        });
    }

    /**
     * isSubscribe is "on" to follow uid, "del" to unfollow.
     */
    public static void subscriberUser(int uid, String isSubscribe) {
        // isSubscribe is sent verbatim as op, so the server decides what any value other than "on"
        // or "del" does.
        final SubscribeUserEvent.SubscribeUserReq req = new SubscribeUserEvent.SubscribeUserReq(uid, isSubscribe);
        get(buildUrl("subscribe", "uid", uid, "op", isSubscribe), new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                false, false, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> body) {
                EventBus.getDefault().post(new SubscribeUserEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SubscribeUserEvent(req, error));
            }
        });
    }

    public static void getAttentionList(int uid) {
        // The forum list is not cached, so each call fetches fresh signed flags and levels.
        final GetAttentionListEvent.GetAttentionListReq req = new GetAttentionListEvent.GetAttentionListReq(uid);
        get(buildUrl("forumlist", "uid", uid), new TypeToken<Rsp<GetAttentionListVar>>() {}.getType(), false, false,
                new Response.Listener<Rsp<GetAttentionListVar>>() {
            @Override
            public void onResponse(Rsp<GetAttentionListVar> body) {
                EventBus.getDefault().post(new GetAttentionListEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetAttentionListEvent(req, error));
            }
        });
    }

    public static void cancelAttentionForums(int[] fids) {
        final CancelAttentionEvent.CancelAttentionReq req = new CancelAttentionEvent.CancelAttentionReq(fids);
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas, for example {3, 5, 8} becomes "3,5,8", which buildUrl encodes
        // as "3%2C5%2C8". An empty array sends "fids=" with an empty value.
        for (int fid : fids) {
            sb.append(sb.length() > 0 ? "," : "").append(fid);
        }
        get(buildUrl("cancelattention", "fids", sb), new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), false, false,
                new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> body) {
                EventBus.getDefault().post(new CancelAttentionEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new CancelAttentionEvent(req, error));
            }
        });
    }

    public static void signForum(int fid) {
        // Not cached, so a repeat sign-in attempt always reaches the server.
        final SignEvent.SignReq req = new SignEvent.SignReq(fid);
        get(buildUrl("sign", "fid", fid), new TypeToken<Rsp<GetSignVar>>() {}.getType(), false, false,
                new Response.Listener<Rsp<GetSignVar>>() {
            @Override
            public void onResponse(Rsp<GetSignVar> body) {
                EventBus.getDefault().post(new SignEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SignEvent(req, error));
            }
        });
    }

    public static void getUserCollectionList(int uid, int pageIndex, boolean readCache) {
        // Cached per signed-in user; readCache lets a caller accept a reply up to the soft TTL
        // old.
        final GetMyCollectionsEvent.GetMyCollectionsReq req = new GetMyCollectionsEvent.GetMyCollectionsReq(uid, pageIndex);
        get(buildUrl("favthreadlist", "uid", uid, "page", pageIndex), new TypeToken<Rsp<GetUserCollectionsVar>>() {}.getType(),
                true, readCache, new Response.Listener<Rsp<GetUserCollectionsVar>>() {
            @Override
            public void onResponse(Rsp<GetUserCollectionsVar> body) {
                EventBus.getDefault().post(new GetMyCollectionsEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMyCollectionsEvent(req, error));
            }
        });
    }

    /**
     * favor true adds tid to the signed-in user's favourites, false removes it.
     */
    public static void favorThread(int tid, boolean favor) {
        // favor true sends op=add and false sends op=del; the request object keeps the boolean for
        // subscribers.
        final FavorThreadEvent.FavorThreadReq req = new FavorThreadEvent.FavorThreadReq(tid, favor);
        get(buildUrl("favthread", "tid", tid, "op", favor ? "add" : "del"), new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                false, false, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> body) {
                EventBus.getDefault().post(new FavorThreadEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new FavorThreadEvent(req, error));
            }
        });
    }

    public static void getUserReplyList(int uid, int pageIndex, boolean readCache) {
        // Cached per signed-in user, keyed by uid and page.
        final GetMyRepliesEvent.GetMyRepliesReq req = new GetMyRepliesEvent.GetMyRepliesReq(uid, pageIndex);
        get(buildUrl("userreplies", "uid", uid, "page", pageIndex), new TypeToken<Rsp<GetUserRepliesVar>>() {}.getType(),
                true, readCache, new Response.Listener<Rsp<GetUserRepliesVar>>() {
            @Override
            public void onResponse(Rsp<GetUserRepliesVar> body) {
                EventBus.getDefault().post(new GetMyRepliesEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMyRepliesEvent(req, error));
            }
        });
    }

    public static void getUserThreadList(int uid, int pageIndex, boolean readCache) {
        // Same caching as the reply list; keyed by uid, page and the asking user.
        final GetMyThreadsEvent.GetMyThreadsReq req = new GetMyThreadsEvent.GetMyThreadsReq(uid, pageIndex);
        get(buildUrl("userthreads", "uid", uid, "page", pageIndex), new TypeToken<Rsp<GetUserThreadsVar>>() {}.getType(),
                true, readCache, new Response.Listener<Rsp<GetUserThreadsVar>>() {
            @Override
            public void onResponse(Rsp<GetUserThreadsVar> body) {
                EventBus.getDefault().post(new GetMyThreadsEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMyThreadsEvent(req, error));
            }
        });
    }

    public static void getForumThreadList(int fid, int pageIndex, boolean readCache) {
        // Keyed by fid and page plus the asking user, because the forum's signed flag depends on
        // who asks.
        final GetForumThreadListEvent.GetForumThreadListReq req = new GetForumThreadListEvent.GetForumThreadListReq(fid, pageIndex);
        get(buildUrl("forumdisplay", "fid", fid, "page", pageIndex), new TypeToken<Rsp<GetForumThreadsVar>>() {}.getType(),
                true, readCache, new Response.Listener<Rsp<GetForumThreadsVar>>() {
            @Override
            public void onResponse(Rsp<GetForumThreadsVar> body) {
                EventBus.getDefault().post(new GetForumThreadListEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetForumThreadListEvent(req, error));
            }
        });
    }

    /**
     * pid > 0 asks for the page holding that post; Variables.page tells which page came.
     */
    public static void getThreadPosts(int tid, int pid, int pageIndex, boolean readCache) {
        // pid 0 sends "pid=0", which asks for no particular post, so pageIndex decides the page.
        final GetThreadPostsEvent.GetThreadPostsReq req = new GetThreadPostsEvent.GetThreadPostsReq(tid, pid, pageIndex);
        get(buildUrl("viewthread", "tid", tid, "pid", pid, "page", pageIndex), new TypeToken<Rsp<GetThreadPostsVar>>() {}.getType(),
                true, readCache, new Response.Listener<Rsp<GetThreadPostsVar>>() {
            @Override
            public void onResponse(Rsp<GetThreadPostsVar> body) {
                EventBus.getDefault().post(new GetThreadPostsEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetThreadPostsEvent(req, error));
            }
        });
    }

    /**
     * pics may be null or empty; each picture is sent as an "attach" part.
     */
    public static void replyThread(int tid, String message, ArrayList<ImageItem> pics) {
        // The request object keeps tid and message only, so subscribers see the text but not which
        // pictures went with it.
        final ReplyThreadEvent.ReplyThreadReq req = new ReplyThreadEvent.ReplyThreadReq(tid, message);
        HashMap<String, String> fields = new HashMap<String, String>();
        // The thread id travels as a text field in the body, not in the URL.
        fields.put("tid", String.valueOf(tid));
        fields.put("message", message);
        ArrayList<Pair<String, String>> files = new ArrayList<Pair<String, String>>();
        // Each picture adds one "attach" part, in list order. Repeated paths are each sent again.
        if (pics != null) {
            for (ImageItem pic : pics) {
                files.add(Pair.create("attach", pic.path));
            }
        }
        ApiClient.getRequestQueue().add(new MultipartRequest<Rsp.Variables>(buildUrl("sendreply"),
                new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), fields, files, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> body) {
                // Posted for any parsed reply; success is read from the reply's messageval ending
                // in "_succeed".
                EventBus.getDefault().post(new ReplyThreadEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ReplyThreadEvent(req, error));
            }
        }));
    }

    public static void getUserProfile(int uid) {
        // Not cached, so counts such as follower, following and isfollow are always current.
        final GetUserProfileEvent.GetUserProfileReq req = new GetUserProfileEvent.GetUserProfileReq(uid);
        get(buildUrl("profile", "uid", uid), new TypeToken<Rsp<GetUserProfileVar>>() {}.getType(), false, false,
                new Response.Listener<Rsp<GetUserProfileVar>>() {
            @Override
            public void onResponse(Rsp<GetUserProfileVar> body) {
                EventBus.getDefault().post(new GetUserProfileEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetUserProfileEvent(req, error));
            }
        });
    }

    public static void getFriendList(int pageIndex) {
        // No uid is sent; the server picks the user from the Cookie header, so a signed-out call
        // has no one to list.
        final GetFriendListEvent.GetFriendListReq req = new GetFriendListEvent.GetFriendListReq(pageIndex);
        get(buildUrl("friend", "page", pageIndex), new TypeToken<Rsp<GetFriendVar>>() {}.getType(), false, false,
                new Response.Listener<Rsp<GetFriendVar>>() {
            @Override
            public void onResponse(Rsp<GetFriendVar> body) {
                EventBus.getDefault().post(new GetFriendListEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetFriendListEvent(req, error));
            }
        });
    }
}
