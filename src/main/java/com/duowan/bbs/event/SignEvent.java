/*
 * Pairs a forum sign-in request with the reply or the network error. Unlike the other action
 * events, it needs both a messageval ending in "_succeed" and Variables, so a successful event
 * always carries a GetSignVar.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetSignVar;
import com.duowan.bbs.comm.Rsp;

/**
 * Outcome of signing in to a forum for the day.
 */
public class SignEvent extends BbsEvent<SignEvent.SignReq, GetSignVar> {

    public SignEvent(SignReq req, Rsp<GetSignVar> rsp) {
        super(req, rsp);
    }

    public SignEvent(SignReq req, Exception e) {
        super(req, e);
    }

    @Override
    public boolean isSuccess() {
        return rsp != null && rsp.isSucceed() && rsp.Variables != null;
    }

    public static class SignReq {
        public final int fid;

        public SignReq(int fid) {
            this.fid = fid;
        }
    }
}
