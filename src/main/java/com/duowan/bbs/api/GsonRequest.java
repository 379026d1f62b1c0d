package com.duowan.bbs.api;

import android.util.Pair;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A Volley request whose reply body Gson parses into type. The listener gets the body paired with
 * true when it came from the cache. A reply is stored under cacheKey (the URL when the key is
 * null) when ttl > 0: it is served from the cache for softTtl seconds, then served and refreshed
 * from the network until ttl seconds have passed. Without readCache the request skips the cache
 * but its reply is still stored.
 */
public class GsonRequest<T> extends Request<Pair<T, Boolean>> {

    private static final Gson GSON = new Gson();
    /**
     * Marks a stored reply, so a reply read back from the cache can be told apart.
     */
    private static final String CACHED_HEADER = "X-Cached";

    private final Type type;
    private final String cacheKey;
    private final long softTtl;
    private final long ttl;
    private final Response.Listener<Pair<T, Boolean>> listener;

    public GsonRequest(int method, String url, Type type, String cacheKey, long softTtl, long ttl, boolean readCache,
                       Response.Listener<Pair<T, Boolean>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.type = type;
        this.cacheKey = cacheKey;
        this.softTtl = softTtl;
        this.ttl = ttl;
        this.listener = listener;
        // RequestQueue sends a request that should not cache straight to the network.
        setShouldCache(readCache && ttl > 0);
    }

    @Override
    public String getCacheKey() {
        return cacheKey != null ? cacheKey : getUrl();
    }

    @Override
    protected Response<Pair<T, Boolean>> parseNetworkResponse(NetworkResponse response) {
        boolean fromCache = response.headers != null && response.headers.containsKey(CACHED_HEADER);
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T body = GSON.fromJson(json, type);
            if (body == null) {
                return Response.error(new ParseError(response));
            }
            Cache.Entry entry = null;
            if (!fromCache && ttl > 0) {
                long now = System.currentTimeMillis();
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = new HashMap<String, String>();
                if (response.headers != null) {
                    entry.responseHeaders.putAll(response.headers);
                }
                entry.responseHeaders.put(CACHED_HEADER, "1");
                entry.serverDate = now;
                entry.softTtl = now + softTtl * 1000;
                entry.ttl = now + ttl * 1000;
                // The network dispatcher stores the entry only when the request should cache.
                setShouldCache(true);
            }
            return Response.success(Pair.create(body, fromCache), entry);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Pair<T, Boolean> response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
