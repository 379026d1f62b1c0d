package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK (a sign-in and share client, not rebuilt). The client counts as
 * installed. sendReq refuses a request before registerApp or when its arguments break the
 * client's limits; otherwise the client answers on the main looper the way WeChat does: it starts
 * the app's own "&lt;package&gt;.wxapi.WXEntryActivity" with the answer in the intent, which that
 * activity reads with handleIntent. A share answers success with the request's transaction, a
 * sign-in an authorisation code (see SendAuth.Req.toResp).
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId != null && appId.equals(this.appId);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !req.checkArgs())
                return false;
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle resp = new Bundle();
            resp.putInt("wx_type", req.getType());
            req.toResp(resp);
            intent.putExtras(resp);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("wx_type"))
                return false;
            BaseResp resp = extras.getInt("wx_type") == SendAuth.TYPE ? new SendAuth.Resp() : new SendMessageToWX.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
