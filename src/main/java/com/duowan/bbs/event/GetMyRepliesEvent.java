/*
 * Pairs a replies page request for uid with its GetUserRepliesVar reply or a network error.
 * Success, from BbsEvent, means the reply arrived and holds Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of a user's replies.
 */
public class GetMyRepliesEvent extends BbsEvent<GetMyRepliesEvent.GetMyRepliesReq, GetUserRepliesVar> {

    public GetMyRepliesEvent(GetMyRepliesReq req, Rsp<GetUserRepliesVar> rsp) {
        super(req, rsp);
    }

    public GetMyRepliesEvent(GetMyRepliesReq req, Exception e) {
        super(req, e);
    }

    public static class GetMyRepliesReq {
        public final int uid;
        public final int pageIndex;

        public GetMyRepliesReq(int uid, int pageIndex) {
            this.uid = uid;
            this.pageIndex = pageIndex;
        }
    }
}
