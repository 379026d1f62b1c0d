/*
 * Sends the app's HTTP GET calls through one shared Volley queue and hands each result back to
 * callers. Most public methods follow the same steps: build a parameter map, turn it into a query
 * string with buildUrlParams, wrap a Gson-parsed ApiRequest with an optional cache key and two
 * cache lifetimes, then add it to sRequestQueue. Most listeners post an event to the default
 * EventBus that pairs a request descriptor with either the parsed body or the VolleyError.
 * getNewsType answers through a callback, getAppSplash stores its result itself, and bindDevice
 * and bindPush ignore theirs. Card calls use CardApiRequest and fixed URLs that bypass
 * buildUrlParams.
 */
package com.duowan.api;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.duowan.MyApplication;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.api.event.EditNicknameEvent;
import com.duowan.api.event.GetAppSplashEvent;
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
import com.duowan.bbs.api.GsonRequest;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.login.LoginStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * Filled in once by getUserAgent and reused for every later ApiRequest header.
     */
    private static String sUserAgent;
    /**
     * Timeout in milliseconds given to every DefaultRetryPolicy in this class, GET requests
     * included.
     */
    private static final int POST_TIME_OUT = 30 * 1000;
    /**
     * Created when the class is first loaded, so MyApplication.getInstance() must already return
     * the application object before any member of ApiClient is touched.
     */
    private static RequestQueue sRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());

    /**
     * Builds the User-Agent on first use from the package version, the OS release, the device
     * model and the app id, each prefixed with a slash, and returns the cached string afterwards.
     */
    static String getUserAgent() {
        if (sUserAgent == null) {
            PackageInfo packageInfo = MyApplication.getInstance().getPackageInfo();
            String ver = "/" + packageInfo.versionName + "_" + packageInfo.versionCode;
            String build = "/" + Build.VERSION.RELEASE;
            String model = "/" + Build.MODEL;
            String appId = "/" + MyApplication.getInstance().getAppId();
            // With versionName 3.1, versionCode 31 and release 9 this gives
            // "dwcoc/3.1_31/9/<model>/<appId>".
            sUserAgent = "dwcoc" + ver + build + model + appId;
        }
        return sUserAgent;
    }

    public interface Listener<T> {

        void onResult(T body);

    }

    /**
     * Returns an empty string for a null map, so a null map adds neither app_id nor version.
     * Otherwise the result starts with '&' and is appended straight after a URLs constant.
     */
    public static String buildUrlParams(HashMap<String, Object> params) {
        if (params == null) {
            return "";
        } else {
            // Writes into the caller's map, so any app_id or version the caller put there is
            // replaced, and the map holds both keys after the call.
            params.put("app_id", URLs.APP_ID);
            params.put("version", 2);
            StringBuilder sb = new StringBuilder();
            // HashMap iteration order is unspecified, so the order of pairs in the URL can vary.
            // For example, {p=2} plus the two added keys may yield "&p=2&app_id=...&version=2" in
            // any order.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    sb.append('&').append(entry.getKey()).append('=');
                    // Only values are URL-encoded, keys are appended raw. String.valueOf lets
                    // numbers pass through, and URLEncoder turns spaces into '+'.
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            return sb.toString();
        }
    }

    /**
     * The forum's ApiClient2 sends on this queue too, so both share one disk cache.
     */
    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    /**
     * Empties the whole disk cache of the shared queue, which also removes entries cached by
     * requests that other code sends on this queue.
     */
    public static void clearCaches() {
        sRequestQueue.getCache().clear();
    }

    public static void clearUserCaches() {
        // Performs the same whole-cache clear as clearCaches; no entries are singled out by user.
        sRequestQueue.getCache().clear();
    }

    /**
     * Delegates to Volley's Cache.invalidate. The entry must be refreshed before its cached copy
     * is used, and with fullExpire true the cached copy is treated as fully expired too.
     */
    public static void invalidate(String key, boolean fullExpire) {
        sRequestQueue.getCache().invalidate(key, fullExpire);
    }

    /**
     * GsonRequest subclass for the app's own API. It turns the Pair-based listener of GsonRequest
     * into a plain Response.Listener of the parsed Rsp and sends fixed headers.
     */
    public static class ApiRequest<T extends Rsp> extends GsonRequest<T> {

        public ApiRequest(int method, String url, Type type, String key, long softTtl, long ttl, boolean readCache,
                final Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // The adapter passes only response.first on, so the Boolean half of each Pair never
            // reaches callers of this class.
            super(method, url, type, key, softTtl, ttl, readCache, new Response.Listener<Pair<T, Boolean>>() {
                @Override
                public void onResponse(Pair<T, Boolean> response) {
                    T rsp = response.first;
                    // A null listener is allowed; the response is then parsed and dropped.
                    if (listener != null) {
                        listener.onResponse(rsp);
                    }
                }
            }, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Host", URLs.HOST);
            headers.put("Connection", "keep-alive");
            headers.put("Accept-Encoding", "gzip");
            headers.put("User-Agent", getUserAgent());
            return headers;
        }

    }

    /**
     * Variant used for the card endpoints; only the headers differ from ApiRequest.
     */
    public static class CardApiRequest<T extends Rsp> extends ApiRequest<T> {

        public CardApiRequest(int method, String url, Type type, String key, long softTtl, long ttl, boolean readCache,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, type, key, softTtl, ttl, readCache, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            // Host matches the host in the card URLs of getCardList and getRecommendedGroup, and
            // no User-Agent is sent for these requests.
            headers.put("Host", "cards.example");
            headers.put("Connection", "keep-alive");
            headers.put("Accept-Encoding", "gzip");
            return headers;
        }

    }

    /**
     * Reports the Android id as channelId. Both listeners are empty, so success and failure are
     * silently dropped. The retry policy, the same in every method here, gives one attempt with a
     * 30 second timeout: zero retries and backoff multiplier 1.
     */
    public static void bindDevice() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", MyApplication.getInstance().getAndroidId());
        String url = URLs.BIND_DEVICE_ID + buildUrlParams(params);
        Request<?> request = new ApiRequest<Rsp>(Request.Method.GET, url, new TypeToken<Rsp>() {}.getType(), null, 0, 0,
                false, new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp body) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Fetches splash data without cache, then saves and prefetches the image so it can be shown
     * from disk on a later launch.
     */
    public static void getAppSplash() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = URLs.APP_SPLASH + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetAppSplashEvent.GetAppSplashRsp>(Request.Method.GET, url,
                new TypeToken<GetAppSplashEvent.GetAppSplashRsp>() {}.getType(), null, 0, 0,
                false, new Response.Listener<GetAppSplashEvent.GetAppSplashRsp>() {
                    @Override
                    public void onResponse(GetAppSplashEvent.GetAppSplashRsp body) {
                        // Only the first entry's src is used, and an empty or missing list leaves
                        // the stored preference as it was. Errors are ignored.
                        if (body.isSuccess() && body.data != null && body.data.size() > 0) {
                            String imgUrl = body.data.get(0).src;
                            if (!TextUtils.isEmpty(imgUrl)) {
                                // The URL is saved before the prefetch starts, so the preference
                                // is updated even if the download later fails.
                                AppPreferencesHelper.saveStringPreferenceByKey(AppPreferencesHelper.APP_SPLASH, imgUrl);
                                prefetchAppSplash(imgUrl);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Returns true when the image was already in Fresco's disk cache. Otherwise it starts a
     * background download into that cache and returns false without waiting for it.
     */
    public static boolean prefetchAppSplash(String url) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        Uri uri = Uri.parse(url);
        // isInDiskCacheSync blocks the calling thread while it checks the disk cache.
        boolean isInCache = imagePipeline.isInDiskCacheSync(uri);
        if (!isInCache) {
            ImageRequest imageRequest = ImageRequest.fromUri(uri);
            // The prefetch is passed a null caller context and its returned DataSource is not
            // kept, so nobody is told when it finishes.
            imagePipeline.prefetchToDiskCache(imageRequest, null);
        }
        return isInCache;
    }

    /**
     * Sends two independent requests, first for c_type 2 and then for c_type 1. Each posts its own
     * GetChannelEvent, and the two may arrive in either order.
     */
    public static void getChannel() {
        getChannel(2);
        getChannel(1);
    }

    /**
     * Always reads the cache. Each channel type has its own key, so the two types never overwrite
     * each other's cached copy.
     */
    public static void getChannel(int cType) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("c_type", cType);
        String url = URLs.NEWS_VIDEO_CHANNEL + buildUrlParams(params);
        // For cType 2 the key is URLs.APP_ID followed by "_channel_2".
        String key = URLs.APP_ID + "_channel_" + cType;
        final GetChannelEvent.GetChannelReq req = new GetChannelEvent.GetChannelReq(URLs.APP_ID, cType);
        Request<?> request = new ApiRequest<GetChannelEvent.GetChannelRsp>(Request.Method.GET, url,
                new TypeToken<GetChannelEvent.GetChannelRsp>() {}.getType(), key, 5 * 60, 24 * 3600,
                true, new Response.Listener<GetChannelEvent.GetChannelRsp>() {
            @Override
            public void onResponse(GetChannelEvent.GetChannelRsp body) {
                EventBus.getDefault().post(new GetChannelEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetChannelEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Loads one page of a channel's news through getNewsList. Only page 1 gets a cache key, so
     * later pages are passed a null key.
     */
    public static void getChannelNewsList(String id, int p, boolean readCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", id);
        params.put("p", p);
        String key = null;
        // For id "12" and p 1 the key ends in "_news_channel_12"; for p 2 it stays null.
        if (p == 1) {
            key = URLs.APP_ID + "_news_channel_" + params.get("channel_id");
        }
        final GetNewsListEvent.GetNewsListReq req = new GetNewsListEvent.GetNewsListReq(URLs.APP_ID, p, id);
        getNewsList(URLs.CHANNEL_NEWS_LIST, params, req, readCache, key);
    }

    /**
     * Loads one page of news for a tag, optionally limited to a game, and sends gameId as
     * channelId.
     */
    public static void getTabNewsList(String gameId, String tag, int p, boolean readCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", gameId);
        params.put("tag", tag);
        params.put("p", p);
        String key = null;
        if (p == 1) {
            // With gameId "5" and tag "hot" the key ends in "_news_game_5_tag_hot". With a null or
            // empty gameId it ends in "_news_tag_hot", so tag-only lists share one cache entry.
            if (!TextUtils.isEmpty(gameId)) {
                key = URLs.APP_ID + "_news_game_" + gameId + "_tag_" + params.get("tag");
            } else {
                key = URLs.APP_ID + "_news_tag_" + params.get("tag");
            }
        }
        final GetNewsListEvent.GetNewsListReq req = new GetNewsListEvent.GetNewsListReq(URLs.APP_ID, p, gameId, tag);
        getNewsList(URLs.TAB_NEWS_LIST, params, req, readCache, key);
    }

    /**
     * Shared sender for both news list kinds. The req object is captured so that every
     * GetNewsListEvent tells subscribers which list and page it answers.
     */
    public static void getNewsList(String url, HashMap<String, Object> params, final
    GetNewsListEvent.GetNewsListReq req, boolean readCache, String key) {
        // Reassigns the url parameter locally; buildUrlParams also adds app_id and version into
        // the caller's params map.
        url = url + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetNewsListEvent.GetNewsListRsp>(Request.Method.GET, url,
                new TypeToken<GetNewsListEvent.GetNewsListRsp>() {}.getType(), key, 5 * 60, 24 * 3600,
                readCache, new Response.Listener<GetNewsListEvent.GetNewsListRsp>() {
            @Override
            public void onResponse(GetNewsListEvent.GetNewsListRsp body) {
                EventBus.getDefault().post(new GetNewsListEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetNewsListEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Same paging rule as the news lists: only p 1 is cached, under a key per channel.
     */
    public static void getVideoList(String channelId, int p, boolean readCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", channelId);
        String key = null;
        // For channelId "8" the key ends in "_video_channel_8". getVideoDetail's keys also start
        // with "_video_channel_" but add "_tag_" and the id.
        if (p == 1) {
            key = URLs.APP_ID + "_video_channel_" + channelId;
        }
        final GetVideoListEvent.GetVideoListReq req = new GetVideoListEvent.GetVideoListReq(URLs.APP_ID, p, channelId);
        // Adding p after the key and req are built has no effect on them, because neither reads
        // from the map.
        params.put("p", p);
        String url = URLs.CHANNEL_VIDEO_LIST + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetVideoListEvent.GetVideoListRsp>(Request.Method.GET, url,
                new TypeToken<GetVideoListEvent.GetVideoListRsp>() {}.getType(), key, 5 * 60, 24 * 3600,
                readCache, new Response.Listener<GetVideoListEvent.GetVideoListRsp>() {
            @Override
            public void onResponse(GetVideoListEvent.GetVideoListRsp body) {
                EventBus.getDefault().post(new GetVideoListEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetVideoListEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Sends type as video_channel and id as tag, always reads the cache, and uses one key per
     * pair.
     */
    public static void getVideoDetail(String type, String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("video_channel", type);
        params.put("tag", id);
        // For type "lol" and id "42" the key ends in "_video_channel_lol_tag_42".
        String key = URLs.APP_ID + "_video_channel_" + type + "_tag_" + id;
        final GetVideoDetailEvent.GetVideoDetailReq req = new GetVideoDetailEvent.GetVideoDetailReq(type, id);
        String url = URLs.VIDEO_DETAIL + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetVideoDetailEvent.GetVideoDetailRsp>(Request.Method.GET, url,
                new TypeToken<GetVideoDetailEvent.GetVideoDetailRsp>() {}.getType(), key, 5 * 60, 24 * 3600,
                true, new Response.Listener<GetVideoDetailEvent.GetVideoDetailRsp>() {
            @Override
            public void onResponse(GetVideoDetailEvent.GetVideoDetailRsp body) {
                EventBus.getDefault().post(new GetVideoDetailEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetVideoDetailEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Asks for an article's appcode and posts a GetNewsDetailEvent. gameId is sent as channelId.
     */
    public static void getNewsDetail(final String gameId, final String articleId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("article_id", articleId);
        params.put("channelId", gameId);
        String url = URLs.NEWS_APPCODE + buildUrlParams(params);
        // The key is null and readCache is false even though lifetimes of 3600 and 24 * 3600 are
        // given.
        Request<?> request = new ApiRequest<GetNewsDetailEvent.GetAppcodeRsp>(Request.Method.GET, url,
                new TypeToken<GetNewsDetailEvent.GetAppcodeRsp>() {}.getType(), null, 3600, 24 * 3600,
                false, new Response.Listener<GetNewsDetailEvent.GetAppcodeRsp>() {
            @Override
            public void onResponse(GetNewsDetailEvent.GetAppcodeRsp body) {
                // A new GetAppcodeReq is built inside each callback from the captured final
                // arguments, so the event carries the ids of this call.
                EventBus.getDefault().post(new GetNewsDetailEvent(new GetNewsDetailEvent.GetAppcodeReq(gameId, articleId),
                        body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetNewsDetailEvent(new GetNewsDetailEvent.GetAppcodeReq(gameId, articleId),
                        error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Loads a gallery by picid, always reading the cache under one key per id, for example a key
     * ending in "_gallery_7" for id "7".
     */
    public static void getGalleryDetail(final String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("picid", id);
        String key = URLs.APP_ID + "_gallery_" + id;
        String url = URLs.GALLERY_DETAIL + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetGalleryDetailEvent.GetGalleryDetailRsp>(Request.Method.GET,
                url, new TypeToken<GetGalleryDetailEvent.GetGalleryDetailRsp>() {}.getType(),
                key, 3600, 24 * 3600, true, new Response.Listener<GetGalleryDetailEvent.GetGalleryDetailRsp>() {
            @Override
            public void onResponse(GetGalleryDetailEvent.GetGalleryDetailRsp body) {
                EventBus.getDefault().post(new GetGalleryDetailEvent(new GetGalleryDetailEvent.GetGalleryDetailReq(id),
                        body));
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new GetGalleryDetailEvent(new GetGalleryDetailEvent.GetGalleryDetailReq(id),
                                error));
                    }
                }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Fetches the profile for this device, identified only by the Android id sent as channelId,
     * without reading the cache.
     */
    public static void getUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", MyApplication.getInstance().getAndroidId());
        String url = URLs.USER_INFO + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetUserInfoEvent.UserInfoRsp>(Request.Method.GET, url,
                new TypeToken<GetUserInfoEvent.UserInfoRsp>() {}.getType(), null, 0, 24 * 3600,
                false, new Response.Listener<GetUserInfoEvent.UserInfoRsp>() {
            @Override
            public void onResponse(GetUserInfoEvent.UserInfoRsp body) {
                EventBus.getDefault().post(new GetUserInfoEvent(body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetUserInfoEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Sends the logged-in user's yyuid with the new nick. The posted event carries the requested
     * nickname next to the body or error.
     */
    public static void editUserNickname(final String nickname) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // getLoginUser() is dereferenced at once, so a logged-in user must exist before this call.
        params.put("yyuid", LoginStatus.getLoginUser().getYyuid());
        params.put("nick", nickname);
        String url = URLs.USER_EDIT_NICKNAME + buildUrlParams(params);
        Request<?> request = new ApiRequest<Rsp>(Request.Method.GET, url, new TypeToken<Rsp>() {}.getType(), null, 0,
                24 * 3600, false, new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp body) {
                EventBus.getDefault().post(new EditNicknameEvent(nickname, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new EditNicknameEvent(nickname, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Builds one URL for both message kinds, then picks the response type by asking the MessageReq
     * whether this type is a system message.
     */
    public static void getMessage(int type, int p, boolean autoRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        long yyuid = LoginStatus.getLoginUser().getYyuid();
        params.put("yyuid", yyuid);
        params.put("type", type);
        params.put("p", p);
        params.put("channelId", MyApplication.getInstance().getAndroidId());
        String url = URLs.USER_MSG + buildUrlParams(params);
        GetMessageEvent.MessageReq req = new GetMessageEvent.MessageReq(yyuid, URLs.APP_ID, type, p);
        // Both branches use the same URL; they differ only in parsed item type and cache key
        // prefix.
        if (req.isSystemMessage()) {
            getSystemMessage(url, req, autoRefresh);
        } else {
            getReplyMessage(url, req, autoRefresh);
        }
    }

    /**
     * Parses items as ReplyMessage and posts the result as a GetMessageEvent with the same req.
     */
    public static void getReplyMessage(String url, final GetMessageEvent.MessageReq req, boolean autoRefresh) {
        // One key per user and page. autoRefresh is passed as the readCache flag.
        String key = URLs.APP_ID + "_comment_msg_" + req.yyuid + "_" + req.pageIndex;
        Request<?> request = new ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>(
                Request.Method.GET, url,
                new TypeToken<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>() {}.getType(), key, 0, 24 * 3600,
                autoRefresh, new Response.Listener<GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage>>() {
            @Override
            public void onResponse(GetMessageEvent.MessageRsp<GetMessageEvent.ReplyMessage> body) {
                EventBus.getDefault().post(new GetMessageEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMessageEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Mirror of getReplyMessage for SystemMessage items, also passing autoRefresh as the readCache
     * flag.
     */
    public static void getSystemMessage(String url, final GetMessageEvent.MessageReq req, boolean autoRefresh) {
        // The "_system_msg_" prefix keeps these entries apart from "_comment_msg_" ones for the
        // same user and page, for example user 100 page 1 giving two different keys.
        String key = URLs.APP_ID + "_system_msg_" + req.yyuid + "_" + req.pageIndex;
        Request<?> request = new ApiRequest<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>(
                Request.Method.GET, url,
                new TypeToken<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>() {}.getType(), key, 0, 24 * 3600,
                autoRefresh, new Response.Listener<GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage>>() {
            @Override
            public void onResponse(GetMessageEvent.MessageRsp<GetMessageEvent.SystemMessage> body) {
                EventBus.getDefault().post(new GetMessageEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetMessageEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Sends the manifest channel and the local version code and posts a CheckUpdateEvent.
     */
    public static void checkUpdate(boolean autoCheck) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Read from the manifest meta-data entry HIIDO_CHANNEL.
        String channel = MyApplication.getMetaValue("HIIDO_CHANNEL");
        int localVersionCode = MyApplication.getAppVersionCode();
        params.put("vchannel_name", channel);
        params.put("version_code", localVersionCode);
        String url = URLs.CHECK_UPDATE + buildUrlParams(params);
        // autoCheck is not sent to the server; it travels only inside the req, so subscribers get
        // it back with the result.
        final CheckUpdateEvent.CheckUpdateReq req = new CheckUpdateEvent.CheckUpdateReq(localVersionCode,
                channel, URLs.APP_ID, autoCheck);
        Request<?> request = new ApiRequest<CheckUpdateEvent.CheckUpdateRsp>(Request.Method.GET, url,
                new TypeToken<CheckUpdateEvent.CheckUpdateRsp>() {}.getType(), null, 0, 24 * 3600,
                false, new Response.Listener<CheckUpdateEvent.CheckUpdateRsp>() {
            @Override
            public void onResponse(CheckUpdateEvent.CheckUpdateRsp body) {
                EventBus.getDefault().post(new CheckUpdateEvent(req, body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new CheckUpdateEvent(req, error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Registers for push with type, channelId and platform 1. Both listeners are empty, so the
     * outcome is not reported.
     */
    public static void bindPush(int pushId, String appId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", pushId);
        params.put("channelId", appId);
        params.put("platform", 1);
        params.put("version", MyApplication.getAppVersionCode());
        String url = URLs.BIND_PUSH + buildUrlParams(params);
        Request<?> request = new ApiRequest<Rsp>(Request.Method.GET, url, new TypeToken<Rsp>() {}.getType(), null, 0,
                3600, false, new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp body) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Looks up comment metadata for an article URL. The posted request object holds only
     * articleUrl.
     */
    public static void getCommentInfo(final String gameId, final String articleUrl) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", articleUrl);
        String url = URLs.GET_COMMENT_INFO + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetCommentInfoEvent.GetCommentInfoRsp>(Request.Method.GET, url,
                new TypeToken<GetCommentInfoEvent.GetCommentInfoRsp>() {}.getType(), null, 0, 24 * 3600,
                false, new Response.Listener<GetCommentInfoEvent.GetCommentInfoRsp>() {
            @Override
            public void onResponse(GetCommentInfoEvent.GetCommentInfoRsp body) {
                EventBus.getDefault().post(new GetCommentInfoEvent(new GetCommentInfoEvent.GetCommentInfoReq(articleUrl),
                        body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCommentInfoEvent(new GetCommentInfoEvent.GetCommentInfoReq(articleUrl),
                        error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Unlike the other lookups, this reports through the given listener instead of EventBus,
     * wrapping the body or error in a GetNewsTypeEvent built from articleId.
     */
    public static void getNewsType(final String articleId, String gameId, final UrlModel.GetNewsTypeListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        params.put("channelId", gameId);
        String url = URLs.GET_NEWS_TYPE + buildUrlParams(params);
        Request<?> request = new ApiRequest<GetNewsTypeEvent.GetNewsTypeRsp>(Request.Method.GET, url,
                new TypeToken<GetNewsTypeEvent.GetNewsTypeRsp>() {}.getType(), null, 0, 24 * 3600,
                false, new Response.Listener<GetNewsTypeEvent.GetNewsTypeRsp>() {
            @Override
            public void onResponse(GetNewsTypeEvent.GetNewsTypeRsp body) {
                // With a null listener the request is still sent but its result is discarded; the
                // error path has the same check.
                if (listener != null) {
                    listener.onResponse(new GetNewsTypeEvent(new GetNewsTypeEvent.GetNewsTypeReq(articleId), body));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResponse(new GetNewsTypeEvent(new GetNewsTypeEvent.GetNewsTypeReq(articleId), error));
                }
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Requests a comment page by article URL. articleId is used only to build the cache key, and
     * order is used only in the GetCommentReq posted back.
     */
    public static void getCommentList(String articleId, final String articleUrl, final int p, final String order, boolean readCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", articleUrl);
        params.put("p", p);
        String url = URLs.COMMENT_LIST + buildUrlParams(params);
        String key = null;
        // Only page 1 is cached; for articleId "99" the key ends in "_99_commentlist".
        if (p == 1)
            key = URLs.APP_ID + "_" + articleId + "_commentlist";
        Request<?> request = new ApiRequest<GetCommentEvent.GetCommentRsp>(Request.Method.GET, url,
                new TypeToken<GetCommentEvent.GetCommentRsp>() {}.getType(), key, 0, 24 * 3600,
                readCache, new Response.Listener<GetCommentEvent.GetCommentRsp>() {
            @Override
            public void onResponse(GetCommentEvent.GetCommentRsp body) {
                EventBus.getDefault().post(new GetCommentEvent(new GetCommentEvent.GetCommentReq(articleUrl, order, p),
                        body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCommentEvent(new GetCommentEvent.GetCommentReq(articleUrl, order, p),
                        error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Loads replies under one comment, sending url, parent_id and flag_id, and posts a
     * GetCommentReplyEvent that carries all three.
     */
    public static void getReplyList(final String articleUrl, final String commentId, final String flagId, boolean readCache) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", articleUrl);
        params.put("parent_id", commentId);
        params.put("flag_id", flagId);
        String url = URLs.COMMENT_REPLY_LIST + buildUrlParams(params);
        // The key depends only on commentId, so calls that differ only in flagId or articleUrl
        // share one cache entry.
        String key = URLs.APP_ID + "_" + commentId + "_replylist";
        Request<?> request = new ApiRequest<GetCommentReplyEvent.GetCommentReplyRsp>(Request.Method.GET, url,
                new TypeToken<GetCommentReplyEvent.GetCommentReplyRsp>() {}.getType(), key, 0, 24 * 3600,
                readCache, new Response.Listener<GetCommentReplyEvent.GetCommentReplyRsp>() {
            @Override
            public void onResponse(GetCommentReplyEvent.GetCommentReplyRsp body) {
                EventBus.getDefault().post(new GetCommentReplyEvent(new GetCommentReplyEvent.GetCommentReplyReq(articleUrl, commentId, flagId),
                        body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCommentReplyEvent(new GetCommentReplyEvent.GetCommentReplyReq(articleUrl, commentId, flagId),
                        error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Sends a like for a comment with no caching or cache reads, and posts a ZanEvent whether it
     * succeeds or fails.
     */
    public static void zan(final String articleUrl, final String pid, final String commentId, final String parentCommentId, final String flagId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", articleUrl);
        params.put("cid", commentId);
        params.put("PID", pid);
        params.put("parent_id", parentCommentId);
        params.put("flag_id", flagId);
        String url = URLs.COMMENT_ZAN + buildUrlParams(params);
        Request<?> request = new ApiRequest<ZanEvent.DoZanRsp>(Request.Method.GET, url, new TypeToken<ZanEvent.DoZanRsp>() {}.getType(),
                null, 0, 24 * 3600, false, new Response.Listener<ZanEvent.DoZanRsp>() {
            @Override
            public void onResponse(ZanEvent.DoZanRsp body) {
                // flagId is sent to the server but not placed in DoZanReq, so subscribers cannot
                // tell calls apart by flagId.
                EventBus.getDefault().post(new ZanEvent(new ZanEvent.DoZanReq(articleUrl, commentId, parentCommentId, pid), body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ZanEvent(new ZanEvent.DoZanReq(articleUrl, commentId, parentCommentId, pid), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * A top-level comment is sent as a reply with null commentId and null parentCommentId.
     */
    public static void comment(final String articleUrl, final String pid, final String key, final String content) {
        reply(articleUrl, null, null, pid, key, content);
    }

    /**
     * Posts a comment or reply through a GET query string, so the content is URL-encoded into the
     * URL. The ReplyEvent carries every argument, parentCommentId included, though that one is not
     * sent.
     */
    public static void reply(final String articleUrl, final String commentId, final String parentCommentId, final String pid, final String key, final String content) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", articleUrl);
        params.put("parent_id", commentId);
        params.put("key", key);
        // The text is sent under a parameter whose name is the key argument: key "k" and content
        // "hi" give both "key=k" and "k=hi" in the query.
        params.put(key, content);
        params.put("PID", pid);
        String url = URLs.COMMENT_REPLY + buildUrlParams(params);
        Request<?> request = new ApiRequest<ReplyEvent.ReplyRsp>(Request.Method.GET, url, new TypeToken<ReplyEvent.ReplyRsp>() {}.getType(),
                null, 0, 24 * 3600, false, new Response.Listener<ReplyEvent.ReplyRsp>() {
            @Override
            public void onResponse(ReplyEvent.ReplyRsp body) {
                EventBus.getDefault().post(new ReplyEvent(new ReplyEvent.ReplyReq(articleUrl, commentId, parentCommentId, pid, key, content), body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new ReplyEvent(new ReplyEvent.ReplyReq(articleUrl, commentId, parentCommentId, pid, key, content), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Fetches the card list from a fixed URL with its own Host header, always reading the cache
     * under a fixed key.
     */
    public static void getCardList() {
        // Not passed through buildUrlParams, so neither app_id nor version is added.
        String url = "http://cards.example/crka/frontend/index.php?r=card/getlist&type=json";
        final String key = "get_card_list";
        // Uses a softTtl of 7 * 3600 and a ttl of 24 * 3600, longer-lived than most other calls
        // here.
        Request<?> request = new CardApiRequest<GetCardListEvent.GetCardListRsp>(Request.Method.GET, url,
                new TypeToken<GetCardListEvent.GetCardListRsp>() {
                }.getType(), key, 7 * 3600, 24 * 3600, true, new Response.Listener<GetCardListEvent.GetCardListRsp>() {

            @Override
            public void onResponse(GetCardListEvent.GetCardListRsp body) {
                EventBus.getDefault().post(new GetCardListEvent(body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetCardListEvent(error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

    /**
     * Asks for recommended groups for a set of card ids and posts the list back inside the request
     * object.
     */
    public static void getRecommendedGroup(final ArrayList<String> cardidList) {
        String url = "http://cards.example/crka/frontend/index.php?r=cardgroup/getrecommendedgroup&type=json";
        StringBuffer buffer = new StringBuffer();
        // Ids are appended without encoding as repeated array parameters: ["3", "7"] adds
        // "&card_id[]=3&card_id[]=7", and an empty list leaves the base URL as it is.
        for (int i = 0; i < cardidList.size(); i++) {
            buffer.append('&').append("card_id[]=").append(cardidList.get(i));
        }
        url = url + buffer.toString();
        // No key and readCache false, so this result is always fetched fresh.
        Request<?> request = new CardApiRequest<GetRecommendedGroupEvent.GetRecommendedGroupRsp>(Request.Method.GET, url,
                new TypeToken<GetRecommendedGroupEvent.GetRecommendedGroupRsp>() {
                }.getType(), null, 0, 1 * 3600, false, new Response.Listener<GetRecommendedGroupEvent.GetRecommendedGroupRsp>() {

            @Override
            public void onResponse(GetRecommendedGroupEvent.GetRecommendedGroupRsp body) {
                EventBus.getDefault().post(new GetRecommendedGroupEvent(new GetRecommendedGroupEvent.GetRecommendedGroupReq(cardidList), body));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new GetRecommendedGroupEvent(new GetRecommendedGroupEvent.GetRecommendedGroupReq(cardidList), error));
            }
        }).setRetryPolicy(new DefaultRetryPolicy(POST_TIME_OUT, 0, 1.f));
        sRequestQueue.add(request);
    }

}
