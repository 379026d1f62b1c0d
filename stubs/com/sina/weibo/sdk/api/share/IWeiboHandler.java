package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's handler of a share answer. */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
