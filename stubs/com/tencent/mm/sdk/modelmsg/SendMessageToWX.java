package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's share request and answer. */
public class SendMessageToWX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }

        /** The client posts what it is given: the answer is success for this transaction. */
        @Override
        public void toResp(Bundle resp) {
            resp.putInt("wx_errcode", BaseResp.ErrCode.ERR_OK);
            resp.putString("wx_transaction", transaction);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
