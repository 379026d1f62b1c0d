/*
 * Pairs a user-list page request with its GetUserSubscribeListVar reply or a network error. The
 * same event type serves both the fan and following lists, told apart only by req.type. BbsEvent
 * decides success: the reply must be present and hold Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of a user's fans (type "follower") or of the users they follow ("following").
 */
public class GetMySubscribeListEvent extends BbsEvent<GetMySubscribeListEvent.GetMySubscribeListReq, GetUserSubscribeListVar> {

    public GetMySubscribeListEvent(GetMySubscribeListReq req, Rsp<GetUserSubscribeListVar> rsp) {
        super(req, rsp);
    }

    public GetMySubscribeListEvent(GetMySubscribeListReq req, Exception e) {
        super(req, e);
    }

    public static class GetMySubscribeListReq {
        public final int uid;
        public final String type;
        public final int pageIndex;

        public GetMySubscribeListReq(int uid, String type, int pageIndex) {
            this.uid = uid;
            this.type = type;
            this.pageIndex = pageIndex;
        }
    }
}
