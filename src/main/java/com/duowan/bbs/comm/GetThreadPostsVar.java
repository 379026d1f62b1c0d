package com.duowan.bbs.comm;

import java.util.ArrayList;

/**
 * One page of a thread's posts; page is the page served (the one holding pid when one was asked).
 */
public class GetThreadPostsVar extends Rsp.Variables {
    public GetUserThreadsVar.ThreadItem thread;
    public ArrayList<Post> postlist;
    public int page;
    public int totalpage;
    public int perpage;

    public static class Post {
        public int pid;
        public String author;
        public int authorid;
        // BBCode
        public String message;
        public long dateline;
        // 楼层，主题帖为 1
        public int position;
    }
}
