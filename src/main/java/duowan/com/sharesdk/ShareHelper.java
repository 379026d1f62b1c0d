/*
 * Shares a web-page link, and runs logins, through WeChat, Weibo and QQ, all from static methods
 * that share one set of fields. A register method must run first: it stores the activity and
 * creates that platform's API object, and the share and login methods use both. A remote image is
 * first saved to a local file by ImageDownloader, and the share continues in its callback.
 * Platform callbacks and the listener classes lead to onShare* or onLogin*, which notify the
 * optional listeners. The host activity must pass its activity results and Weibo response intents
 * to authorizeWeiboCallBack, onActivityResultData, handleLoginData and handleWeiboResponse.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

    private static final int SCENE_SESSION = 0; // 分享到朋友
    private static final int SCENE_TIMELINE = 1; // 分享到朋友圈

    /**
     * Edge length in pixels of WeChat thumbnails: a shared photo is always scaled to 150 by 150,
     * but the app icon only when both of its sides are larger.
     */
    private static final int THUMB_SIZE = 150;

    private static IWXAPI wxApi;// 微信
    private static IWeiboShareAPI weiboApi; //微博
    private static SsoHandler ssoHandler;
    private static Oauth2AccessToken accessToken;

    private static Tencent tencent;// QQ
    /**
     * Shared by QQ share and QQ login, so whichever listener was set last receives the results
     * passed on by onActivityResultData and handleLoginData.
     */
    private static IUiListener iUiListener;

    /**
     * Set by every register method and used for toasts, finishing, token storage and SDK calls;
     * the most recent register call decides which activity is used.
     */
    private static Activity activity;
    /**
     * The share in progress: each preShare method replaces it, and the download callbacks and the
     * QQ defaults overwrite its image fields in place.
     */
    private static ShareParams shareParams;

    private static ShareListener shareListener;
    private static LoginListener authListener;

    public static void setShareListener(ShareListener shareListener) {
        ShareHelper.shareListener = shareListener;
    }

    public static void setLoginListener(LoginListener authListener) {
        ShareHelper.authListener = authListener;
    }

    /**
     * Each share outcome ends the same way: a toast, then the optional listener, then finishing
     * the stored activity, so the host activity closes after any result.
     */
    public static void onShareComplete() {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        if (shareListener != null) shareListener.onComplete();
        activity.finish();
    }

    /**
     * errStr is concatenated into the toast, so a null message shows as the text null.
     */
    public static void onShareError(String errStr) {
        Toast.makeText(activity, "分享失败：" + errStr, Toast.LENGTH_SHORT).show();
        if (shareListener != null) shareListener.onError(errStr);
        activity.finish();
    }

    public static void onShareCancel() {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
        if (shareListener != null) shareListener.onCancel();
        activity.finish();
    }

    /**
     * Login outcomes only notify the listener; unlike share outcomes, they neither show a toast
     * nor finish the activity.
     */
    public static void onLoginComplete(String token) {
        if (authListener != null) authListener.onComplete(token);
    }

    public static void onLoginError(String errStr) {
        if (authListener != null) authListener.onError(errStr);
    }

    public static void onLoginCancel() {
        if (authListener != null) authListener.onCancel();
    }

    public static ShareParams getShareParams() {
        return shareParams;
    }


    /**
     * ==============================微信==============================
     */

    public static boolean registerWX(Activity ac, String appKey) {
        activity = ac;
        wxApi = WXAPIFactory.createWXAPI(activity, appKey, true);// 创建微信API实例
        // The app key is registered only when WeChat is installed and supports the API; otherwise
        // a toast asks for the client and false is returned.
        boolean isRegistered = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if (isRegistered) wxApi.registerApp(appKey);
        else Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
        return isRegistered;
    }

    public static void preShareToWX(final ShareParams params, final int scene) {
        shareParams = params;
        // An image whose text starts with http is saved to a local file on a background thread,
        // and this method returns at once; the share runs later in the callback, using the local
        // path.
        if (!TextUtils.isEmpty(params.image) && params.image.startsWith("http")) {
            new ImageDownloader(new ImageDownloadedListener() {
                @Override
                public void onComplete(String imageFile) {
                    shareParams.image = imageFile;
                    shareToWX(scene);
                }
            }).execute(params.image);
            return;
        }
        // An empty image or a local path goes straight to the share.
        shareToWX(scene);
    }


    private static void shareToWX(int scene) {
        try {
            // 初始化一个WXWebpageObject对象，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareParams.url;

            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象，填写标题、描述
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // A timeline post gets only a title, so an empty title falls back to the description;
            // a friend share gets both. Any other scene value sets neither field.
            if (scene == SCENE_TIMELINE) {// 分享到朋友圈
                if (!TextUtils.isEmpty(shareParams.title))
                    msg.title = shareParams.title;
                else msg.title = shareParams.description;
            } else if (scene == SCENE_SESSION) {// 分享给朋友
                msg.title = shareParams.title;
                msg.description = shareParams.description;
            }

            byte[] thumbData;
            // With no image, the app icon is used instead. A 192 by 192 icon shrinks to 150 by
            // 150, but a 100 by 200 icon is kept as it is, because both sides must exceed 150.
            if (TextUtils.isEmpty(shareParams.image)) {// 默认logo
                Bitmap bmp = ShareUtils.getAppIconBitmap(activity);
                if (bmp.getWidth() > THUMB_SIZE && bmp.getHeight() > THUMB_SIZE) {
                    bmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                }
                thumbData = ShareUtils.bitmapToByteArray(bmp, false);
            } else {
                // A photo is scaled down and sent as JPEG, within the client's 32 KB for a thumb.
                ByteArrayOutputStream thumb = new ByteArrayOutputStream();
                // The decoded file is stretched or shrunk to exactly 150 by 150, whatever its
                // aspect ratio.
                Bitmap.createScaledBitmap(BitmapFactory.decodeFile(shareParams.image), THUMB_SIZE, THUMB_SIZE, true)
                        .compress(Bitmap.CompressFormat.JPEG, 85, thumb);
                thumbData = thumb.toByteArray();
            }
            msg.thumbData = thumbData;

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Scene 0 maps to a friend chat, and every other value is sent to the timeline.
            req.scene = scene == SCENE_SESSION ?
                    SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // 调用api接口,发送数据到微信
            wxApi.sendReq(req);
        } catch (Exception e) {
            // A failure here is reported as a share error, which closes the activity.
            e.printStackTrace();
            onShareError(e.getMessage());
        }
    }

    /**
     * Asks WeChat for user-info authorization; it needs registerWX to have run first, since that
     * is where wxApi is created.
     */
    public static void loginWX() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    private static String buildTransaction(final String type) {// 用于唯一标识一个请求
        // The type is followed by the current millisecond count, so type webpage at 1234 ms gives
        // webpage1234; a null type leaves just the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * ==============================微博==============================
     */

    public static boolean registerWB(Activity ac, String appKey) {
        activity = ac;
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, appKey); // 创建API接口实例
        // Registration happens only when Weibo is installed and supports the API; otherwise a
        // toast is shown and false is returned.
        boolean isRegistered = weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI();
        if (isRegistered) weiboApi.registerApp();// 注册到新浪微博
        else Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
        return isRegistered;
    }

    public static void preShareToWB(final ShareParams params) {
        shareParams = params;
        // The stored token is read using activity, so registerWB must have run before this. The
        // overload below decides between authorizing, downloading and sharing.
        accessToken = AccessTokenKeeper.readAccessToken(activity);
        preShareToWB();
    }

    public static void preShareToWB() {
        // Without a valid session, authorization runs first. AuthShareListener then calls this
        // method again once the new token is valid, so the share resumes with it.
        if (!accessToken.isSessionValid()) {
            authorizeWB(shareParams.appKey, shareParams.redirectUrl, shareParams.scope, new AuthShareListener());
        } else if (!TextUtils.isEmpty(shareParams.image) && shareParams.image.startsWith("http")) {
            new ImageDownloader(new ImageDownloadedListener() {
                @Override
                public void onComplete(String imageFile) {
                    shareParams.image = imageFile;
                    ShareToWB(shareParams);
                }
            }).execute(shareParams.image);
        } else {
            ShareToWB(shareParams);
        }
    }

    private static void authorizeWB(String appKey, String redirectUrl, String scope, AuthListener listener) {
        AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(listener);
    }

    private static void ShareToWB(ShareParams shareParams) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage(); //初始化微博的分享消息
        TextObject textObject = new TextObject();//用于传递文本信息
        String text = shareParams.title;
        // Titles are cut to their first 140 chars, so a 200-char title loses its last 60; a null
        // title is passed on as null.
        if (text != null && text.length() > 140) {// 最多只有140个汉字
            text = text.substring(0, 140);
        }
        textObject.actionUrl = shareParams.url;
        textObject.text = text;
        weiboMultiMessage.textObject = textObject;

        Bitmap bitmap = null;
        // By this point any remote image has been replaced with a local path by preShareToWB; with
        // no image, the app icon serves as the thumbnail.
        if (!TextUtils.isEmpty(shareParams.image)) {
            bitmap = BitmapFactory.decodeFile(shareParams.image);
        } else {
            bitmap = ShareUtils.getAppIconBitmap(activity);
        }

        WebpageObject mediaObject = new WebpageObject();  //用于传递网页信息
        mediaObject.setThumbImage(bitmap);
        // Each share gets a fresh GUID identity and a millisecond transaction string, so repeated
        // shares of the same link stay distinct.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareParams.title;
        mediaObject.description = shareParams.description;
        mediaObject.actionUrl = shareParams.url;
        mediaObject.defaultText = "";
        weiboMultiMessage.mediaObject = mediaObject;

        //用transaction唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;
        weiboApi.sendRequest(activity, request); //发送请求消息到微博，唤起微博分享界面
    }

    public static void loginWB(String appKey, String redirectUrl, String scope) {
        accessToken = AccessTokenKeeper.readAccessToken(activity);
        // A stored, valid token is reported at once without opening authorization; otherwise
        // AuthLoginListener reports the outcome once authorization finishes.
        if (!accessToken.isSessionValid()) {
            authorizeWB(appKey, redirectUrl, scope, new AuthLoginListener());
        } else {
            onLoginComplete(accessToken.getToken());
        }
    }

    public static void authorizeWeiboCallBack(int requestCode, int resultCode, Intent data) {
        // The handler is cleared after forwarding, so later results are ignored until authorizeWB
        // creates a new one.
        if (ssoHandler != null) {// 当 SSO 授权 Activity 退出时，该函数被调用
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            ssoHandler = null;
        }
    }

    public static void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        // Responses are dropped until registerWB has created weiboApi.
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, response);
        }
    }

    /**
     * ==============================腾讯QQ==============================
     */

    public static boolean registerQQ(Activity ac, String appId) {
        activity = ac;
        tencent = Tencent.createInstance(appId, activity.getApplicationContext());
        // The result comes from whether mobile QQ supports sharing; the instance's resources are
        // released only in that case, and a toast is shown otherwise.
        boolean isRegistered = Util.isMobileQQSupportShare(activity);
        if (isRegistered) tencent.releaseResource();
        else Toast.makeText(activity, "请先安装客户端", Toast.LENGTH_SHORT).show();
        return isRegistered;
    }


    public static void preShareToQQ(final ShareParams params, final int type) {
        shareParams = params;
        iUiListener = new ShareIUiListener();
        // Missing images fall back to the app icon file path: the single path is used for QQ
        // friends, and a one-item list for Qzone.
        if (TextUtils.isEmpty(shareParams.image)) {
            String iconFilePath = ShareUtils.getAppIconFilePath(activity);
            shareParams.image = iconFilePath;
        }
        if (shareParams.imageUrls == null || shareParams.imageUrls.size() == 0) {
            ArrayList<String> imageUrls = new ArrayList<String>();
            String iconFilePath = ShareUtils.getAppIconFilePath(activity);
            imageUrls.add(iconFilePath);
            shareParams.imageUrls = imageUrls;
        }
        shareToQQ(type);
    }

    private static void shareToQQ(final int type) {
        final Bundle params = new Bundle();
        String appName = ShareUtils.getAppName(activity);
        // Type 0 shares to Qzone, which takes a list under imageUrl; any other type shares to a QQ
        // friend, with a single path under the same key.
        if (type == 0) {// QQ空间分享
            params.putString("title", shareParams.title);
            params.putString("targetUrl", shareParams.url);
            params.putString("summary", shareParams.description);
            params.putString("appName", appName);
            params.putStringArrayList("imageUrl", shareParams.imageUrls);
            params.putInt("req_type", 1);
        } else {// QQ好友分享
            params.putString("title", shareParams.title);
            params.putString("targetUrl", shareParams.url);
            params.putString("summary", shareParams.description);
            params.putString("appName", appName);
            params.putString("imageUrl", shareParams.image);
            params.putInt("req_type", 1);
        }
        // Posting to the main handler makes the Tencent call run on the main looper, even when
        // this method is called from another thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    tencent.shareToQzone(activity, params, iUiListener);
                } else {
                    tencent.shareToQQ(activity, params, iUiListener);
                }
            }
        });
    }

    public static void loginQQ() {
        // A valid session reports the existing token without any UI; otherwise LoginIUiListener
        // becomes the shared listener, so later results are routed to login.
        if (!tencent.isSessionValid()) {
            iUiListener = new LoginIUiListener();
            tencent.login(activity, "get_user_info", iUiListener);
        } else {
            onLoginComplete(tencent.getAccessToken());
        }
    }

    /**
     * Both methods forward to the shared iUiListener, so the outcome reaches share or login
     * depending on which call set it last.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
    }

    public static void handleLoginData(Intent data) {
        Tencent.handleResultData(data, iUiListener);
    }

    /**
     * ==============================AsyncTask==============================
     */

    private interface ImageDownloadedListener {
        void onComplete(String imageFile);
    }

    /**
     * Saves a remote image on a background thread, then hands the local file path to the listener
     * on the UI thread.
     */
    private static class ImageDownloader extends AsyncTask<String, Integer, String> {

        private ImageDownloadedListener downloadListener;

        public ImageDownloader(ImageDownloadedListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns the path where ShareUtils saved the image at the
            // URL in params[0].
            return ShareUtils.saveHttpUrlImage(activity, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the share that continues in the callback also starts
            // there.
            if (downloadListener != null)
                downloadListener.onComplete(result);
        }

    }


    /**
     * ==============================监听器==============================
     */

    public interface ShareListener {
        void onComplete();

        void onError(String errStr);

        void onCancel();
    }

    public interface LoginListener {
        void onComplete(String token);

        void onError(String errStr);

        void onCancel();
    }

    /**
     * Maps QQ share results directly to the shared share outcomes.
     */
    static class ShareIUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            onShareComplete();
        }

        @Override
        public void onError(UiError uiError) {
            onShareError(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onShareCancel();
        }
    }

    static class LoginIUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            try {
                // The response text is parsed as JSON; if access_token or expires_in is missing,
                // the JSONException is reported as a login error.
                JSONObject jsonObject = new JSONObject(o.toString());
                String token = jsonObject.getString("access_token");
                String expiredTime = jsonObject.getString("expires_in");
                // Storing the token in the Tencent instance makes isSessionValid true on a later
                // loginQQ, which then skips the login UI.
                tencent.setAccessToken(token, expiredTime);
                onLoginComplete(token);
            } catch (JSONException e) {
                onLoginError(e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            onLoginError(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            onLoginCancel();
        }
    }

    /**
     * Reports Weibo login outcomes after the base class has parsed and stored the token.
     */
    static class AuthLoginListener extends AuthListener {
        @Override
        public void onComplete(Bundle values) {
            super.onComplete(values);
            if (accessToken.isSessionValid()) onLoginComplete(accessToken.getToken());
            else onLoginError("授权失败");
        }

        @Override
        public void onCancel() {
            onLoginCancel();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            onLoginError(e.getMessage());
        }
    }

    static class AuthShareListener extends AuthListener {
        @Override
        public void onComplete(Bundle values) {
            // super saves the new token before preShareToWB checks it again. An invalid one ends
            // the share, so authorization does not start over.
            super.onComplete(values);
            if (accessToken.isSessionValid()) preShareToWB();
            else onShareError("授权失败");
        }

        @Override
        public void onCancel() {
            onShareCancel();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            onShareError(e.getMessage());
        }
    }

    /**
     * Base Weibo authorization handling: it parses the new token, saves it when valid, and leaves
     * cancel and error handling to the subclasses.
     */
    static class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // The parsed token replaces the shared accessToken, so the subclasses and later share
            // or login calls see it.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(activity, accessToken);
            } else {
                // An invalid token is explained by a toast containing the returned code; with no
                // code, the toast text is empty.
                String code = values.getString("code");
                String message = "";
                if (!TextUtils.isEmpty(code))
                    message = code + "\nObtained the code: " + code;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Left empty here: AuthLoginListener and AuthShareListener each override it to report
         * their own outcome.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

}
