/*
 * Application subclass that starts the analytics SDK, builds the cache directories, sets up the
 * Fresco image pipeline and connects the login library to the forum server. onCreate stores the
 * static instance before anything else reads it, so getInstance and the static helpers work only
 * after onCreate has run. The login listener forwards token checks and user activation to private
 * methods, which call ApiClient2. Those methods map the server's message value to an error, an
 * activation request or a completed LoginUser on the caller's LoginListener.
 */
package com.duowan.bbs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.common.StringUtils;
import com.duowan.login.LoginController;
import com.duowan.login.LoginUser;
import com.duowan.login.internal.LoginClient;
import com.duowan.login.internal.LoginUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.File;
import java.util.UUID;

public class AppContext extends Application {

    /**
     * Relative subpaths that initPath appends to the chosen base directory.
     */
    public static final String IMAGE_PATH = "cache/.img/";
    public static final String CACHE_PATH = "cache/";
    public static final String FILE_PREFIX = "file://";
    public static final String THUMB_PATH = CACHE_PATH + ".thumb" + "/";

    public static final int FEEDBACK_FORUM_ID = 2174;

    /**
     * Null until onCreate runs.
     */
    private static AppContext instance;

    private String imagePath;

    private String parentPath;

    private String thumbPath;

    public static AppContext getInstance() {
        return instance;
    }

    public static int getAppVersionCode() {
        // Gives 0 when the package lookup fails, because getPackageInfo then returns an empty
        // PackageInfo.
        return getInstance().getPackageInfo().versionCode;
    }

    public static String getAppVersionName() {
        return getInstance().getPackageInfo().versionName;

    }

    /**
     * 获取application中指定的meta-data
     * @return 如果没有获取成功(没有对应值 , 或者异常)，则返回值为空
     */
    public static String getMetaValue(String metaKey) {
        // Stays null for an empty key, missing metadata, a missing key or a failed package lookup.
        String code = null;
        if (TextUtils.isEmpty(metaKey))
            return code;
        try {
            AppContext instance = getInstance();
            PackageManager packageManager = instance.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    instance.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = null;
            if (applicationInfo != null) {
                bundle = applicationInfo.metaData;
            }
            if (bundle != null) {
                code = bundle.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }


    public String getParentPath() {
        return parentPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiidoSDK.instance().appStartLaunchWithAppKey(this, null, null);
        // Must be set before initPath, which reads the directories through getInstance.
        instance = this;
        initPath();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);

        LoginController.init(instance, listener);
    }

    /**
     * Created with the object, but it reaches the static instance only when a callback runs, which
     * is after onCreate.
     */
    private LoginClient.LoginBackendListener listener = new LoginClient.LoginBackendListener() {
        @Override
        public void verifyToken(final String appid, final long yyuid, final String otp, final String cookie, String imei, final LoginClient.LoginListener loginListener) {
            instance.verifyToken(appid, yyuid, otp, cookie, imei, loginListener);
        }

        @Override
        public void activateUser(String appid, String name, int gender, long yyuid, String otp, String cookie, String imei, LoginClient.LoginListener loginListener) {
            instance.activateUser(appid, name, gender, yyuid, otp, cookie, imei, loginListener);
        }
    };

    private void verifyToken(final String appid, final long yyuid, final String otp, final String cookie, String imei, final LoginClient.LoginListener loginListener) {
        ApiClient2.verifyToken(appid, yyuid, otp, imei, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                // Both a verified token and a user that still needs activation count as success
                // here; everything else is reported as error code 1.
                boolean success = response.Variables != null && response.Message != null &&
                        ("verify_token_succeed".equals(response.Message.messageval) || "user_need_activate".equals(response.Message.messageval));
                if (!success) {
                    // The server's own message text is preferred, with a fixed login-failure text
                    // as the fallback.
                    if (response.Message != null && response.Message.messagestr != null) {
                        loginListener.onError(1, response.Message.messagestr, null, null);
                    } else {
                        loginListener.onError(1, "登录失败", null, null);
                    }
                } else {
                    // A user still awaiting activation gets no LoginUser; the login library
                    // receives the YY uid and cookie so it can call activateUser next.
                    if ("user_need_activate".equals(response.Message.messageval)) {
                        loginListener.onActivationRequired(yyuid, cookie);
                    } else {
                        // The auth cookie is built from the server's auth and saltkey, and the udb
                        // cookie from the cookie passed into this call.
                        String auth = StringUtils.getUserCookie(response.Variables.auth, response.Variables.saltkey);
                        String udb = LoginUtils.getUdbCookie(cookie);
                        LoginUser loginUser = new LoginUser(response.Variables.member_uid, response.Variables.member_username,
                                auth, yyuid, udb);
                        loginListener.onComplete(loginUser);
                        // The server session check is started only after the listener has been
                        // told of the login.
                        ApiClient2.validateLogin();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or parse error becomes the same generic failure, with no server
                // text.
                loginListener.onError(1, "登录失败", null, null);
            }
        });
    }

    private void activateUser(String appid, String name, int gender, long yyuid, String otp, String cookie, String imei, final LoginClient.LoginListener loginListener) {
        ApiClient2.activateUser(appid, name, gender, yyuid, otp, imei, new Response.Listener<Rsp<Rsp.Variables>>() {
            @Override
            public void onResponse(Rsp<Rsp.Variables> response) {
                // Success needs the message value and the new member's Variables.
                boolean success = response.Variables != null && response.Message != null
                        && "active_user_succeed".equals(response.Message.messageval);
                // As in verifyToken, the server's message text wins over the fixed
                // activation-failure text.
                if (!success) {
                    if (response.Message != null && response.Message.messagestr != null) {
                        loginListener.onError(1, response.Message.messagestr, null, null);
                    } else {
                        loginListener.onError(1, "激活失败", null, null);
                    }
                } else {
                    String auth = StringUtils.getUserCookie(response.Variables.auth, response.Variables.saltkey);
                    String udb = LoginUtils.getUdbCookie(cookie);
                    LoginUser loginUser = new LoginUser(response.Variables.member_uid, response.Variables.member_username,
                            auth, yyuid, udb);
                    loginListener.onComplete(loginUser);
                    ApiClient2.validateLogin();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginListener.onError(1, "激活失败", null, null);
            }
        });
    }

    /**
     * Uses the app's external pictures directory when external storage is mounted, otherwise
     * internal files storage; for a base B the paths become B/cache/, B/cache/.img/ and
     * B/cache/.thumb/.
     */
    public void initPath() {
        String filePaths = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePaths = getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            filePaths = getInstance().getFilesDir().getAbsolutePath();
        }
        if (filePaths != null) {
            parentPath = filePaths.concat(File.separator) + CACHE_PATH;
            imagePath = filePaths.concat(File.separator) + IMAGE_PATH;
            thumbPath = filePaths.concat(File.separator) + THUMB_PATH;
        }
        // Each directory is created only if absent, and the result of mkdirs is not checked.
        File parent = new File(parentPath);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File imagePathFile = new File(imagePath);
        if (!imagePathFile.exists()) {
            imagePathFile.mkdirs();
        }
        File thumbPathFile = new File(thumbPath);
        if (!thumbPathFile.exists()) {
            thumbPathFile.mkdirs();
        }
    }

    /**
     * Returns false in every case.
     */
    public boolean isDnfBox() {
        return false;
    }

    /**
     * Never returns null; after a failed lookup callers get an empty PackageInfo, so the version
     * code is 0 and the version name null.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }

    /**
     * A random UUID is made on the first call and saved in preferences, so later calls return the
     * same id until that preference is cleared.
     */
    public String getAppId() {
        String appId = AppPreferencesHelper.loadStringPreferenceByKey("app_unique_id");
        if (StringUtils.isEmpty(appId)) {
            appId = UUID.randomUUID().toString();
            AppPreferencesHelper.saveStringPreferenceByKey("app_unique_id", appId);
        }
        return appId;
    }

    public String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Evicts the big, middle and small avatar URLs for this uid from Fresco's caches, so the next
     * load of each fetches it again.
     */
    public void clearUserAvatarCache(int uid) {
        String bigUrl = StringUtils.getAvatarUrl(uid, "big");
        String middleUrl = StringUtils.getAvatarUrl(uid, "middle");
        String smallUrl = StringUtils.getAvatarUrl(uid, "small");
        Fresco.getImagePipeline().evictFromCache(Uri.parse(bigUrl));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(middleUrl));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(smallUrl));
    }

}
