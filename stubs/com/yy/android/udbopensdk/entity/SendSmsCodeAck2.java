package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/** Stand-in for the YY udb sign-in SDK's answer to an SMS code request (resCode 0 = sent). */
public class SendSmsCodeAck2 implements IUdbResult {
    public int resCode;
    private final String resCodeInfo;

    public SendSmsCodeAck2(int resCode, String resCodeInfo) {
        this.resCode = resCode;
        this.resCodeInfo = resCodeInfo;
    }

    public String getResCodeInfo() {
        return resCodeInfo;
    }
}
