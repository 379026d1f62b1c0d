/*
 * Gson target for a sign-in reply, carrying the forum signed into.
 */
package com.duowan.bbs.comm;

public class GetSignVar extends Rsp.Variables {
    public SignData signdata;

    public static class SignData {
        // 签到的版块 fid
        public int gameid;
    }
}
