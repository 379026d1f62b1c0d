package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the Weibo SDK's single sign-on (a sign-in client, not rebuilt). authorize answers
 * the activity on the main looper through onActivityResult (request code 32973), as the Weibo
 * client does; the app hands that to authorizeCallBack, which calls the listener. The answer holds
 * access_token ("<user>_<n>"), expires_in and uid, both naming this device's Weibo user for the app key; an
 * empty app key answers the error "invalid_client".
 */
public class SsoHandler {
    private static final int REQUEST_CODE = 32973;
    private static int issued;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        final Intent data = new Intent();
        if (TextUtils.isEmpty(authInfo.appKey)) {
            data.putExtra("error", "invalid_client");
        } else {
            String uid = String.valueOf((Build.FINGERPRINT + "/" + authInfo.appKey).hashCode() & 0x7fffffffL);
            data.putExtra("uid", uid);
            data.putExtra("access_token", "2.00" + Integer.toHexString((uid + authInfo.scope).hashCode()) + "_" + (++issued));
            data.putExtra("expires_in", "157679999");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null)
            return;
        if (resultCode != Activity.RESULT_OK || data == null)
            listener.onCancel();
        else if (data.hasExtra("error"))
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        else
            listener.onComplete(data.getExtras());
    }
}
