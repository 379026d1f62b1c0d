/*
 * Pairs a post page request with its GetThreadPostsVar reply or a network error. BbsEvent's rule
 * applies: the event succeeds when the reply holds Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetThreadPostsVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of a thread's posts (the page holding pid when pid > 0).
 */
public class GetThreadPostsEvent extends BbsEvent<GetThreadPostsEvent.GetThreadPostsReq, GetThreadPostsVar> {

    public GetThreadPostsEvent(GetThreadPostsReq req, Rsp<GetThreadPostsVar> rsp) {
        super(req, rsp);
    }

    public GetThreadPostsEvent(GetThreadPostsReq req, Exception e) {
        super(req, e);
    }

    public static class GetThreadPostsReq {
        public final int tid;
        /**
         * When pid > 0, read the reply's page field for the page actually served, since that is
         * the page holding pid.
         */
        public final int pid;
        public final int pageIndex;

        public GetThreadPostsReq(int tid, int pid, int pageIndex) {
            this.tid = tid;
            this.pid = pid;
            this.pageIndex = pageIndex;
        }
    }
}
