package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's request base: what the app asks the WeChat client to do. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /** False when the request is not fit to send; sendReq then refuses it. */
    public abstract boolean checkArgs();

    /** Builds the answer the WeChat client gives to this request, as a bundle. */
    public abstract void toResp(Bundle resp);
}
