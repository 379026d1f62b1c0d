package com.tencent.mm.sdk.modelmsg;

import android.os.Build;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's sign-in request and answer (an authorisation code). */
public class SendAuth {
    public static final int TYPE = 1;
    private static int issued;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0 && scope.length() <= 1024
                    && (state == null || state.length() <= 1024);
        }

        /**
         * The client's signed-in user is this device's: the code's part before '_' names that
         * user for the scope asked, the part after it makes each code new.
         */
        @Override
        public void toResp(Bundle resp) {
            resp.putInt("wx_errcode", BaseResp.ErrCode.ERR_OK);
            resp.putString("wx_transaction", transaction);
            resp.putString("wx_code", Integer.toHexString((Build.FINGERPRINT + "/" + scope).hashCode()) + "_" + (++issued));
            resp.putString("wx_state", state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("wx_code");
            state = bundle.getString("wx_state");
        }
    }
}
