/*
 * Gson target for one page of users, each with uid, name and signature, plus the page size.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserSubscribeListVar extends Rsp.Variables {
    public ArrayList<SubscribeUser> list;
    public int perpage;

    public static class SubscribeUser {
        public int uid;
        public String username;
        // 个性签名
        public String sign;
    }
}
