/*
 * Pairs a favourites page request for uid with its GetUserCollectionsVar reply or a network error.
 * BbsEvent decides success: the reply must be present and hold Variables, whatever its Message
 * says.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of a user's favourite threads.
 */
public class GetMyCollectionsEvent extends BbsEvent<GetMyCollectionsEvent.GetMyCollectionsReq, GetUserCollectionsVar> {

    public GetMyCollectionsEvent(GetMyCollectionsReq req, Rsp<GetUserCollectionsVar> rsp) {
        super(req, rsp);
    }

    public GetMyCollectionsEvent(GetMyCollectionsReq req, Exception e) {
        super(req, e);
    }

    public static class GetMyCollectionsReq {
        public final int uid;
        public final int pageIndex;

        public GetMyCollectionsReq(int uid, int pageIndex) {
            this.uid = uid;
            this.pageIndex = pageIndex;
        }
    }
}
