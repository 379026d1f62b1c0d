/*
 * Pairs a forum page request with its GetForumThreadsVar reply or a network error. Success comes
 * from BbsEvent and needs only Variables in the reply, so a reply that carries nothing but a
 * Message fails.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetForumThreadsVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of a forum's threads.
 */
public class GetForumThreadListEvent extends BbsEvent<GetForumThreadListEvent.GetForumThreadListReq, GetForumThreadsVar> {

    public GetForumThreadListEvent(GetForumThreadListReq req, Rsp<GetForumThreadsVar> rsp) {
        super(req, rsp);
    }

    public GetForumThreadListEvent(GetForumThreadListReq req, Exception e) {
        super(req, e);
    }

    public static class GetForumThreadListReq {
        public final int fid;
        public final int pageIndex;

        public GetForumThreadListReq(int fid, int pageIndex) {
            this.fid = fid;
            this.pageIndex = pageIndex;
        }
    }
}
