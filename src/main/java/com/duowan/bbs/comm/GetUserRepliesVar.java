/*
 * Gson target for one page of a user's replies, each tied to its thread (tid) and post (pid), with
 * the page size.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserRepliesVar extends Rsp.Variables {
    public ArrayList<UserReplyItem> data;
    public int perpage;

    public static class UserReplyItem {
        public int tid;
        public int pid;
        // 所回复主题的标题
        public String subject;
        public String message;
        public long dateline;
    }
}
