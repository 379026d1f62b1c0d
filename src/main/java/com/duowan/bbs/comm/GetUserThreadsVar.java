/*
 * Gson target for one page of threads with author, reply and view counts and post time;
 * GetForumThreadsVar and GetThreadPostsVar reuse these types.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserThreadsVar extends Rsp.Variables {
    public ArrayList<ThreadItem> data;
    public int perpage;

    public static class ThreadItem {
        public int tid;
        public String subject;
        public String author;
        public int authorid;
        public int replies;
        public int views;
        public long dateline;
    }
}
