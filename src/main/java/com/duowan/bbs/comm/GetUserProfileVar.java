package com.duowan.bbs.comm;

public class GetUserProfileVar extends Rsp.Variables {
    public Space space;

    public static class Space {
        public int uid;
        public String username;
        // 0 保密，1 男，2 女
        public int gender;
        // 个性签名
        public String sign;
        public int follower;
        public int following;
        public int threads;
        public int posts;
        // 当前用户已关注为 1
        public int isfollow;
    }
}
