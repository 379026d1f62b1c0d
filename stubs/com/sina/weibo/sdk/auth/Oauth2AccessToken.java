package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** Stand-in for the Weibo SDK's access token: token, uid and expiry time (ms since the epoch). */
public class Oauth2AccessToken {
    private String token = "";
    private String uid = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.setToken(bundle.getString("access_token", ""));
            accessToken.setUid(bundle.getString("uid", ""));
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn))
                accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
