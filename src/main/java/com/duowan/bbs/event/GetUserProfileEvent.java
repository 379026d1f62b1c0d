/*
 * Pairs a profile request for uid with its GetUserProfileVar reply or a network error. It
 * succeeds, per BbsEvent, when the reply holds Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A user's profile.
 */
public class GetUserProfileEvent extends BbsEvent<GetUserProfileEvent.GetUserProfileReq, GetUserProfileVar> {

    public GetUserProfileEvent(GetUserProfileReq req, Rsp<GetUserProfileVar> rsp) {
        super(req, rsp);
    }

    public GetUserProfileEvent(GetUserProfileReq req, Exception e) {
        super(req, e);
    }

    public static class GetUserProfileReq {
        public final int uid;

        public GetUserProfileReq(int uid) {
            this.uid = uid;
        }
    }
}
