/*
 * Pairs a threads page request for uid with its GetUserThreadsVar reply or a network error.
 * Success, from BbsEvent, means the reply arrived and holds Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of a user's threads.
 */
public class GetMyThreadsEvent extends BbsEvent<GetMyThreadsEvent.GetMyThreadsReq, GetUserThreadsVar> {

    public GetMyThreadsEvent(GetMyThreadsReq req, Rsp<GetUserThreadsVar> rsp) {
        super(req, rsp);
    }

    public GetMyThreadsEvent(GetMyThreadsReq req, Exception e) {
        super(req, e);
    }

    public static class GetMyThreadsReq {
        public final int uid;
        public final int pageIndex;

        public GetMyThreadsReq(int uid, int pageIndex) {
            this.uid = uid;
            this.pageIndex = pageIndex;
        }
    }
}
