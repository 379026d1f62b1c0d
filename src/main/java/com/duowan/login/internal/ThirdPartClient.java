/*
 * Turns a third-party sign-in into a login on the server at LOGIN_URL. The Activity overloads of
 * loginWX, loginWB and loginQQ store the Activity in a shared static field. When ShareHelper
 * registration succeeds, they hand it a listener and start its sign-in flow. The token overloads
 * of loginWB and loginQQ call login directly, while authorization first trades a code for an
 * access token and openid and then calls login. login sends the token on a background thread and,
 * on success, passes the username and account info to LoginClient.loginWithAccountInfo.
 */
package com.duowan.login.internal;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import duowan.com.sharesdk.AppKeyConfig;
import duowan.com.sharesdk.ShareHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartClient {
    /**
     * Each source and sub-source pair is sent by login as the source and third_sub_sys query
     * parameters, one pair per sign-in path.
     */
    private static final String WX_SOURCE = "qq";
    private static final String WX_SUB_SOURCE = "wechatU";

    private static final String WB_SOURCE = "sina";
    private static final String WB_SUB_SOURCE = "weibo";

    private static final String QQ_SOURCE = "newqq";
    private static final String QQ_SUB_SOURCE = "weibo";

    private static String LOGIN_URL = "https://203.0.113.10:8082/open/xtokenlogin.do";
    /**
     * String.format fills the three %s slots in this order: the app key, the app secret, then the
     * authorization code.
     */
    private static String AUTHORIZATION_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    /**
     * Holds the Activity from the latest loginWX, loginWB or loginQQ call. LoginListener's toasts
     * read it, so a later call replaces it for every listener.
     */
    private static Activity activity;

    /**
     * Two AsyncTasks run in sequence, the code exchange here and then the login request, so the
     * listener hears back on the UI thread after two network round trips.
     */
    public static void authorization(String code, final LoginClient.LoginListener loginListener) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // params[0] is the code passed to execute below.
                String api = String.format(AUTHORIZATION_URL, AppKeyConfig.WX_APP_KEY, AppKeyConfig.WX_APP_SECRET, params[0]);

                HttpURLConnection connection = null;
                String response = null;
                try {
                    connection = createConnection(new URL(api), "GET");
                    response = getResponseFromConnection(connection);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // response stays null if connecting or reading threw, and onPostExecute
                    // reports that as a failure.
                    return response;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // TextUtils.isEmpty covers both a null response and an empty body.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Both fields are required; a reply lacking either is reported as an
                        // authorization failure and login is never called.
                        if (jsonObject.has("access_token") && jsonObject.has("openid")) {
                            String access_token = jsonObject.getString("access_token");
                            String openid = jsonObject.getString("openid");
                            // Only this path passes a non-null openId, which login sends as
                            // partner_uid.
                            login(access_token, openid, AppKeyConfig.WX_APP_KEY, WX_SOURCE, WX_SUB_SOURCE, loginListener);
                        } else {
                            loginListener.onError(LoginClient.ERROR_GENERAL, "授权失败", null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginListener.onError(LoginClient.ERROR_GENERAL, "登录失败", null, null);
                    }
                } else {
                    loginListener.onError(LoginClient.ERROR_GENERAL, "登录失败", null, null);
                }
            }
        }.execute(code);
    }

    /**
     * An empty or null token sends nothing and never calls loginListener.
     */
    public static void loginWB(String access_token, final LoginClient.LoginListener loginListener) {
        if (!TextUtils.isEmpty(access_token)) {
            login(access_token, null, AppKeyConfig.WB_APP_KEY, WB_SOURCE, WB_SUB_SOURCE, loginListener);
        }
    }

    public static void loginQQ(String access_token, final LoginClient.LoginListener loginListener) {
        if (!TextUtils.isEmpty(access_token)) {
            login(access_token, null, AppKeyConfig.QQ_APP_ID, QQ_SOURCE, QQ_SUB_SOURCE, loginListener);
        }
    }

    /**
     * Sends the token with fixed flags and the given app key and source pair. An rcode of 1 counts
     * as success and leads to LoginClient.loginWithAccountInfo.
     */
    private static void login(String accessToken, String openId, String appKey, String source, String sub_source, final LoginClient.LoginListener loginListener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Uri.Builder uriBuilder = Uri.parse(LOGIN_URL)
                        .buildUpon()
                        .appendQueryParameter("source", source)
                        .appendQueryParameter("third_sub_sys", sub_source)
                        .appendQueryParameter("udb_appid", "5746")
                        .appendQueryParameter("ticket_flag", "0")
                        .appendQueryParameter("tokenid", accessToken)
                        .appendQueryParameter("third_appkey", appKey)
                        .appendQueryParameter("oauth_type", "1");
                // partner_uid is optional. For example, loginWB passes a null openId, so its URL
                // ends at oauth_type=1.
                if (!TextUtils.isEmpty(openId)){
                    uriBuilder.appendQueryParameter("partner_uid", openId);
                }
                // Uri.Builder percent-encodes each value, so a token containing + or / reaches the
                // server intact.
                String api = uriBuilder.build().toString();
                HttpURLConnection connection = null;
                String response = null;
                try {
                    connection = createConnection(new URL(api), "GET");
                    response = getResponseFromConnection(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return response;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when rcode is missing or not convertible to
                        // an int, and that lands in the catch below. Any value other than 1 is a
                        // rejected login.
                        if (jsonObject.getInt("rcode") == 1) {
                            // Once rcode is 1, both accountinfo and username are required; a
                            // missing one also ends in the catch.
                            String accountInfo = jsonObject.getString("accountinfo");
                            String userName = jsonObject.getString("username");
                            jsonObject.optString("partner_nickname");
                            LoginClient.loginWithAccountInfo(userName, accountInfo, loginListener);
                        } else {
                            loginListener.onError(LoginClient.ERROR_GENERAL, "登录失败", null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginListener.onError(LoginClient.ERROR_GENERAL, "登录失败", null, null);
                    }
                } else {
                    loginListener.onError(LoginClient.ERROR_GENERAL, "登录失败", null, null);
                }
            }
        }.execute();
    }

    /**
     * Reads the whole body as UTF-8 and joins the lines without their breaks. For example,
     * {\n"a":1\n} comes back as {"a":1}, which still parses as JSON.
     */
    private static String getResponseFromConnection(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        // getResponseCode returns -1 when the reply is not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BufferedInputStream bis;
        // getInputStream throws for error statuses such as 404 or 500. Falling back to the error
        // stream still returns the server's body for the caller to parse.
        try {
            bis = new BufferedInputStream(connection.getInputStream());
        } catch (IOException ioe) {
            bis = new BufferedInputStream(connection.getErrorStream());
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
        String tempLine = br.readLine();
        StringBuffer temp = new StringBuffer();
        while (tempLine != null) {
            temp.append(tempLine);
            tempLine = br.readLine();
        }
        String response = temp.toString();
        System.out.println(connection.getURL().getHost() + "   responseCode:" + responseCode);
        br.close();
        bis.close();

        return response;
    }

    /**
     * Only configures the connection; the request goes out when getResponseCode is first called.
     * Connect and read each time out after 15000 ms.
     */
    private static HttpURLConnection createConnection(URL url, String method) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoInput(true);
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * If registerWX returns false, nothing else happens and the listener is never called.
     */
    public static void loginWX(Activity ac, LoginListener listener) {
        activity = ac;
        if (ShareHelper.registerWX(ac, AppKeyConfig.WX_APP_KEY)) {
            ShareHelper.setLoginListener(listener);
            ShareHelper.loginWX();
        }
    }

    public static void loginWB(Activity ac, LoginListener listener) {
        activity = ac;
        if (ShareHelper.registerWB(ac, AppKeyConfig.WB_APP_KEY)) {
            ShareHelper.setLoginListener(listener);
            ShareHelper.loginWB(AppKeyConfig.WB_APP_KEY,AppKeyConfig.REDIRECT_URL, AppKeyConfig.SCOPE);
        }
    }

    public static void loginQQ(Activity ac, LoginListener listener) {
        activity = ac;
        if (ShareHelper.registerQQ(ac, AppKeyConfig.QQ_APP_ID)) {
            ShareHelper.setLoginListener(listener);
            ShareHelper.loginQQ();
        }
    }

    /**
     * Errors and cancellation show a short toast on the Activity in the shared activity field.
     */
    public static class LoginListener implements ShareHelper.LoginListener {

        @Override
        public void onComplete(String responseStr) {

        }

        @Override
        public void onError(String code) {
            // The code from ShareHelper is appended to the message text.
            Toast.makeText(activity, "登录失败：" + code, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
        }
    }

}
