/*
 * Gson target for a user's profile: name, signature, follower and following counts, and whether
 * the viewer follows them.
 */
package com.duowan.bbs.comm;

public class GetUserProfileVar extends Rsp.Variables {
    public Space space;

    public static class Space {
        public int uid;
        public String username;
        // 个性签名
        public String sign;
        public int follower;
        public int following;
        // 当前用户已关注为 1
        public int isfollow;
    }
}
