package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's answer base: what the WeChat client returns to WXEntryActivity. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_errcode");
        errStr = bundle.getString("wx_errstr");
        transaction = bundle.getString("wx_transaction");
    }
}
