package duowan.com.sharesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in prefs, so a later share or sign-in skips authorisation while it
 * is valid.
 */
public class AccessTokenKeeper {

    private static final String PREFS_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /**
     * Never null: without a saved token the result is an empty, invalid one.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(prefs.getString(KEY_UID, ""));
        token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(prefs.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
