package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (a sign-in and share client, not rebuilt); one instance per app id,
 * keeping its session. The client counts as installed. Like QQ, it answers the calling activity
 * on the main looper through onActivityResult (11101 sign-in, 10103 share to a friend, 10104
 * share to QZone) with the answer in the intent; the app hands that intent to handleResultData or
 * onActivityResultData, which call the listener. A sign-in answers
 * {"ret":0,"openid":..,"access_token":"<user>_<n>","expires_in":"7776000"}, the openid and the token naming this device's
 * QQ user for the app id; a share answers {"ret":0} when it has a title and a targetUrl, and an
 * error naming the missing one otherwise.
 */
public class Tencent {

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private static int issued;

    private final String appId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    /** Nothing is held between calls but the session, which stays. */
    public void releaseResource() {
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = Integer.toHexString((Build.FINGERPRINT + "/" + appId).hashCode()).toUpperCase();
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0).put("openid", openId)
                    .put("access_token", Integer.toHexString((openId + scope).hashCode()) + "_" + (++issued))
                    .put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(activity, 11101, response.toString());
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, 10103, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, 10104, params, listener);
    }

    private void share(Activity activity, int requestCode, Bundle params, final IUiListener listener) {
        final String missing = TextUtils.isEmpty(params.getString("title")) ? "title"
                : TextUtils.isEmpty(params.getString("targetUrl")) ? "targetUrl" : null;
        if (missing != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-6, "传入参数不可以为空: " + missing, null));
                }
            });
            return;
        }
        answer(activity, requestCode, "{\"ret\":0}");
    }

    private static void answer(final Activity activity, final int requestCode, String response) {
        final Intent data = new Intent();
        data.putExtra("key_response", response);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null)
            return false;
        if (resultCode == Activity.RESULT_CANCELED)
            listener.onCancel();
        else
            handleResultData(data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra("key_response")) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "服务器返回数据格式有误!", e.getMessage()));
        }
    }
}
