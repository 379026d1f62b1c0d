package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the Weibo SDK's share API (see WeiboShareSDK for how it behaves). */
public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
