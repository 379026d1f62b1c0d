package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.constant.WBConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the Weibo SDK's share entry (a share client, not rebuilt). The client counts as
 * installed. sendRequest refuses a request before registerApp; otherwise the client answers on the
 * main looper the way Weibo does, by handing the calling activity a new intent (onNewIntent) that
 * the app reads with handleWeiboResponse: success with the request's transaction when the message
 * has a text of at most 2000 chars and a complete media object, ERR_FAIL naming the bad part
 * otherwise.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(appKey);
    }

    private static class Api implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        Api(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!registered || request == null)
                return false;
            String bad = check(request.multiMessage);
            final Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra("_weibo_resp_errcode", bad == null ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_FAIL);
            intent.putExtra("_weibo_resp_errstr", bad == null ? "" : "分享内容无效: " + bad);
            intent.putExtra("_weibo_transaction", request.transaction);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
                        onNewIntent.setAccessible(true);
                        onNewIntent.invoke(activity, intent);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            return true;
        }

        private static String check(WeiboMultiMessage message) {
            if (message == null || (message.textObject == null && message.mediaObject == null))
                return "message";
            if (message.textObject != null && (TextUtils.isEmpty(message.textObject.text) || message.textObject.text.length() > 2000))
                return "text";
            return message.mediaObject == null ? null : message.mediaObject.checkArgs();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || !intent.hasExtra("_weibo_resp_errcode") || response == null)
                return false;
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.errCode = intent.getIntExtra("_weibo_resp_errcode", WBConstants.ErrorCode.ERR_FAIL);
            baseResponse.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            baseResponse.transaction = intent.getStringExtra("_weibo_transaction");
            response.onResponse(baseResponse);
            return true;
        }
    }
}
