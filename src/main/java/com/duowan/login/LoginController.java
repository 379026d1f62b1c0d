/*
 * Process-wide singleton for the signed-in user. It stores the user's fields in the "login"
 * SharedPreferences, keeps a JSON list of past accounts and mirrors session cookies into both the
 * WebView cookie store and the java.net CookieManager installed as the default CookieHandler. init
 * must run first: getInstance returns null until then, and the constructor restores the saved user
 * and publishes it to LoginStatus. login and logout update prefs, the account list, cookies and
 * LoginStatus together, and shortcutLogin refreshes the stored cookie at most once per 24 hours.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.duowan.login.internal.LoginClient;
import com.duowan.login.internal.LoginUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LoginController {

    private static final String LOGIN_PREFS = "login";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String USER_COOKIE = "userCookie";
    private static final String YY_UID = "yyuid";
    private static final String UDB_COOKIE = "udbCookie";
    private static final String ACCOUNT_LIST = "accountList";
    private static final String SHORTCUT_LOGIN_TIME = "shortcut_login_time";
    private static final Gson GSON = new Gson();
    private static LoginController sInstance;
    private Context mContext;
    private SharedPreferences mPrefs;
    // CookieManager for HttpURLConnection
    private static CookieManager sCookieManager = new CookieManager();

    static {
        CookieHandler.setDefault(sCookieManager);
    }


    /**
     * Later calls reuse the first instance and its context, but each call still re-initializes
     * LoginClient and tries shortcutLogin again.
     */
    public static synchronized void init(Context context, LoginClient.LoginBackendListener
            backendListener) {
        if (sInstance == null) {
            sInstance = new LoginController(context);
        }
        LoginClient.init(context, backendListener);
        sInstance.shortcutLogin();
    }

    public static LoginController getInstance() {
        return sInstance;
    }

    private LoginController(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
        LoginUser loginUser = loadLoginInfo();
        syncSessionCookie(loginUser);
        LoginStatus.setLoginUser(loginUser);
    }


    public static Intent getLoginIntent(Context context) {
        return LoginActivity.getLoginIntent(context);
    }

    public static Intent getAccountManagerIntent(Context context) {
        return AccountManagerActivity.getAccountManagerIntent(context);
    }

    public static boolean isWebOperationFinished(String url) {
        return "https://account.example/".equals(url);
    }

    /**
     * Order: preferences, account list, cookies, then LoginStatus, so the other steps are done
     * before LoginStatus reports the new user.
     */
    void login(LoginUser loginUser) {
        if (LoginStatus.getLoginUser().isLogin()) {
        }
        saveLoginInfo(loginUser);
        insertIntoAccountList(loginUser);
        syncSessionCookie(loginUser);
        LoginStatus.setLoginUser(loginUser);
    }

    /**
     * Does nothing when no user is logged in. Otherwise it removes saved data and the user's
     * account-list entry by userId, then syncs cookies for a new LoginUser; cookies are re-added
     * only if that user reports isLogin().
     */
    public void logout() {
        final LoginUser user = LoginStatus.getLoginUser();
        if (user.isLogin()) {
            clearLoginInfo();
            deleteFromAccountList(new HashSet<Integer>() {
                {
                    this.add(user.getUserId());
                }
            });
            LoginUser loginUser = new LoginUser();
            syncSessionCookie(loginUser);
            LoginStatus.setLoginUser(loginUser);
        }
    }

    /***
     * 自动登录，每24小时自动调用一次cookie是否过期接口
     */
    public void shortcutLogin() {
        // With no saved time the default is 0, so the first check always counts as older than 24
        // hours (86,400,000 ms).
        long lastLoginTime = mPrefs.getLong(SHORTCUT_LOGIN_TIME, 0);
        boolean isLast24Hours = (System.currentTimeMillis() - lastLoginTime) > 24 * 60 * 60 * 1000;
        final long yyuid = LoginStatus.getLoginUser().getYyuid();
        if (isLast24Hours && LoginStatus.getLoginUser().isLogin() && yyuid > 0) {
            LoginClient.shortcutLogin(yyuid, new LoginClient.ShortcutLoginListener() {
                @Override
                public void onResult(String cookie) {
                    // The user may have changed while the request ran, so prefs and LoginStatus
                    // are updated only if the same yyuid is still current. The account-list entry
                    // is updated either way.
                    if (yyuid == LoginStatus.getLoginUser().getYyuid()) {
                        // 更新数据
                        mPrefs.edit().putString(UDB_COOKIE, cookie).putLong(SHORTCUT_LOGIN_TIME, System.currentTimeMillis()).apply();
                        LoginStatus.getLoginUser().setUdbCookie(cookie);
                    }
                    updateAccountCookie(yyuid, cookie);
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }

    private void saveLoginInfo(LoginUser loginUser) {
        int userId = loginUser.getUserId();
        String userName = loginUser.getUserName();
        String userCookie = loginUser.getUserCookie();
        long yyuid = loginUser.getYyuid();
        String udbCookie = loginUser.getUdbCookie();
        mPrefs.edit().putInt(USER_ID, userId)
                .putString(USER_NAME, userName)
                .putString(USER_COOKIE, userCookie)
                .putLong(YY_UID, yyuid)
                .putString(UDB_COOKIE, udbCookie)
                .apply();
    }

    private LoginUser loadLoginInfo() {
        int userId = mPrefs.getInt(USER_ID, 0);
        String userName = mPrefs.getString(USER_NAME, "");
        String userCookie = mPrefs.getString(USER_COOKIE, "");
        long yyuid = mPrefs.getLong(YY_UID, 0);
        String udbCookie = mPrefs.getString(UDB_COOKIE, "");

        return new LoginUser(userId, userName, userCookie, yyuid, udbCookie);
    }

    /**
     * SHORTCUT_LOGIN_TIME is removed too, so the next signed-in user's cookie check is not held
     * back by this user's timestamp.
     */
    private void clearLoginInfo() {
        mPrefs.edit().remove(USER_ID)
                .remove(USER_NAME)
                .remove(USER_COOKIE)
                .remove(YY_UID)
                .remove(UDB_COOKIE)
                .remove(SHORTCUT_LOGIN_TIME)
                .apply();
    }

    /**
     * Entries are matched by userId; a match is replaced in place and keeps its position,
     * otherwise the user is appended.
     */
    private void insertIntoAccountList(LoginUser loginUser) {
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        for (int i = 0; i < accountList.size(); i++) {
            LoginUser account = accountList.get(i);
            if (account.getUserId() == loginUser.getUserId()) {
                accountList.set(i, loginUser);
                saveAccountList(accountList);
                return;
            }
        }
        accountList.add(loginUser);
        saveAccountList(accountList);
    }

    void deleteFromAccountList(HashSet<Integer> deleteIds) {
        if (deleteIds == null || deleteIds.size() == 0) {
            return;
        }
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList == null || accountList.size() == 0) {
            return;
        }

        boolean hasDeleted = false;
        // Walks backwards so remove(i) does not shift entries that have not been checked yet;
        // prefs are written only if something was removed.
        for (int i = accountList.size() - 1; i >= 0; i--) {
            LoginUser account = accountList.get(i);
            if (deleteIds.contains(account.getUserId())) {
                accountList.remove(i);
                hasDeleted = true;
            }
        }
        if (hasDeleted) {
            saveAccountList(accountList);
        }
    }

    /**
     * Returns null, never an empty list, when the key is missing, empty or holds malformed JSON,
     * so callers must null-check.
     */
    ArrayList<LoginUser> loadAccountList() {
        String accountListJson = mPrefs.getString(ACCOUNT_LIST, null);
        ArrayList<LoginUser> accountList = null;
        if (!TextUtils.isEmpty(accountListJson)) {
            try {
                accountList = GSON.fromJson(accountListJson, new TypeToken<ArrayList<LoginUser>>() {
                }.getType());
            } catch (JsonSyntaxException e) {

            }
        }
        return accountList;
    }

    /**
     * Updates only the first entry with this yyuid, and saves the list even when no entry matched.
     */
    private void updateAccountCookie(long yyuid, String cookie) {
        ArrayList<LoginUser> accountList = loadAccountList();
        if (accountList == null || accountList.size() == 0) {
            return;
        }
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i).getYyuid() == yyuid) {
                accountList.get(i).setUdbCookie(cookie);
                break;
            }
        }
        saveAccountList(accountList);
    }

    /**
     * A null or empty list removes the key, so loadAccountList then returns null instead of
     * parsing "[]".
     */
    private void saveAccountList(ArrayList<LoginUser> accountList) {
        if (accountList != null && accountList.size() > 0) {
            mPrefs.edit().putString(ACCOUNT_LIST, GSON.toJson(accountList)).apply();
        } else {
            mPrefs.edit().remove(ACCOUNT_LIST).apply();
        }
    }

    private void syncSessionCookie(LoginUser loginUser) {
        CookieSyncManager.createInstance(mContext);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Both stores are cleared on every call, so after logout or a user switch no earlier
        // session cookie remains.
        cookieManager.removeAllCookie();
        sCookieManager.getCookieStore().removeAll();
        if (loginUser.isLogin()) {
            ArrayList<String> domains = new ArrayList<>(Arrays.asList(".portal.example", ".live.example", ".portal-cn.example"));
            // The user's cookie is split into Set-Cookie strings for the three listed domains, and
            // each string is set on all three hosts in the WebView store.
            List<String> cookies = LoginUtils.getSetCookie(loginUser.getCookie(), domains);
            for (String cookie : cookies) {
                cookieManager.setCookie("portal.example", cookie);
                cookieManager.setCookie("portal-cn.example", cookie);
                cookieManager.setCookie("live.example", cookie);
            }
            try {
                // 同步cookie到HttpURLConnection使用的CookieManager
                Map<String, List<String>> map = new HashMap<String, List<String>>();
                // The same strings are fed to the java.net store as a Set-Cookie header for each
                // host; a failed put is ignored.
                map.put("Set-Cookie", cookies);
                sCookieManager.put(URI.create("http://portal.example"), map);
                sCookieManager.put(URI.create("http://portal-cn.example"), map);
                sCookieManager.put(URI.create("http://m.v.live.example/"), map);
            } catch (IOException e) {
            }
        }
        CookieSyncManager.getInstance().sync();
    }
}
