package com.duowan.bbs.comm;

/**
 * One page of a forum's threads (data, perpage) with the forum itself.
 */
public class GetForumThreadsVar extends GetUserThreadsVar {
    public Forum forum;

    public static class Forum {
        public int fid;
        public String name;
        // 今天已签到为 1
        public int signed;
    }
}
