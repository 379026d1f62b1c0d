package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's answer to a share: a WBConstants.ErrorCode, a message, the transaction. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
