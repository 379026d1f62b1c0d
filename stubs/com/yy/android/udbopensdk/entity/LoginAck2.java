package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the YY udb sign-in SDK's login answer. resCode 0 is success (yyuid and
 * loginData.cookie set); 1 and 10 ask for a picture code (picId, picData); 2 asks for the dynamic
 * tokens in dynamicTokenReqs; any other code is a plain failure described by getResCodeInfo().
 */
public class LoginAck2 implements IUdbResult {

    public static class LoginData {
        /** {"cookie":{"name":"value",...}} */
        public String cookie;
    }

    public static class DynamicTokenReq {
        /** 2 mobile token, 4 hardware token, 8 SMS code. */
        public int tokenType;

        public DynamicTokenReq(int tokenType) {
            this.tokenType = tokenType;
        }
    }

    public int resCode;
    public long yyuid;
    public String picId;
    public byte[] picData;
    public List<DynamicTokenReq> dynamicTokenReqs = new ArrayList<>();
    public LoginData loginData = new LoginData();
    private final String resCodeInfo;

    public LoginAck2(int resCode, String resCodeInfo) {
        this.resCode = resCode;
        this.resCodeInfo = resCodeInfo;
    }

    public String getResCodeInfo() {
        return resCodeInfo;
    }
}
