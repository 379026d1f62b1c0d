/*
 * Moves a LoginUser to and from Intent extras and reshapes UDB cookies. getUdbCookie flattens the
 * SDK's JSON cookie into a "key=value;" string, and getSetCookie expands such a string into one
 * cookie line per pair and domain, each with a root path.
 */
package com.duowan.login.internal;

import android.content.Intent;
import android.text.TextUtils;

import com.duowan.login.LoginUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    /**
     * Extra keys shared by generateLoginResult and getLoginResultFromIntent, so the two must use
     * the same names.
     */
    private static final String USER_ID = "com.duowan.bbs.login.USER_ID";
    private static final String USER_NAME = "com.duowan.bbs.login.USER_NAME";
    private static final String USER_COOKIE = "com.duowan.bbs.login.USER_COOKIE";
    private static final String YY_UID = "com.duowan.bbs.login.YY_UID";
    private static final String UDB_COOKIE = "com.duowan.bbs.login.UDB_COOKIE";

    /**
     * Writes all five fields, with both cookies already turned from null into empty strings by
     * their getters, so getLoginResultFromIntent accepts the Intent this returns.
     */
    public static Intent generateLoginResult(LoginUser user) {
        Intent intent = new Intent();
        intent.putExtra(USER_ID, user.getUserId());
        intent.putExtra(USER_NAME, user.getUserName());
        intent.putExtra(USER_COOKIE, user.getUserCookie());
        intent.putExtra(YY_UID, user.getYyuid());
        intent.putExtra(UDB_COOKIE, user.getUdbCookie());
        return intent;
    }

    /**
     * Returns null for a null Intent or one without the user id, name and user cookie extras;
     * yyuid and udbCookie are optional and default to 0 and null, and getUdbCookie later reads
     * null as an empty string.
     */
    public static LoginUser getLoginResultFromIntent(Intent data) {
        LoginUser loginUser = null;
        if (null != data && data.hasExtra(USER_ID) && data.hasExtra(USER_NAME) && data.hasExtra(USER_COOKIE)) {
            int userId = data.getIntExtra(USER_ID, 0);
            String userName = data.getStringExtra(USER_NAME);
            String userCookie = data.getStringExtra(USER_COOKIE);
            long yyuid = data.getLongExtra(YY_UID, 0);
            String udbCookie = data.getStringExtra(UDB_COOKIE);
            loginUser = new LoginUser(userId, userName, userCookie, yyuid, udbCookie);
        }
        return loginUser;
    }

    /**
     * Expects a JSON object holding an object under "cookie", and writes each member as key=value;
     * in the order keys() returns. Example: {"cookie":{"a":"1","b":"2"}} gives "a=1;b=2;". Bad
     * JSON or a missing "cookie" object gives an empty string, and because the result is assigned
     * only after the loop, a failure partway through also gives an empty string rather than a
     * partial one.
     */
    public static String getUdbCookie(String cookie) {
        String udbCookie = "";
        try {
            JSONObject json = new JSONObject(cookie);
            JSONObject cookieObj = json.getJSONObject("cookie");
            Iterator<String> iter = cookieObj.keys();
            StringBuilder sb = new StringBuilder();
            while (iter.hasNext()) {
                String key = iter.next();
                sb.append(key).append("=").append(cookieObj.getString(key)).append(";");
            }
            udbCookie = sb.toString();
        } catch (JSONException e) {
        }
        return udbCookie;
    }

    /**
     * 按分号拆分cookie,为每一项加上路径和各个域名
     */
    public static List<String> getSetCookie(String cookie, List<String> domains) {
        // Empty pieces, such as the one after the trailing ";" that getUdbCookie writes, are
        // skipped, and pieces are not trimmed. The output follows the pair order, then the domain
        // order: "a=1;b=2;" with domains x and y gives a=1 for x, a=1 for y, b=2 for x, then b=2
        // for y. An empty domain list gives an empty list.
        String s[] = cookie.split(";");
        List<String> newCookie = new ArrayList<String>();
        for (String str : s) {
            if (!TextUtils.isEmpty(str)) {
                for (String domain : domains)
                    newCookie.add(str + "; path=/; domain=" + domain);
            }
        }
        return newCookie;
    }
}
