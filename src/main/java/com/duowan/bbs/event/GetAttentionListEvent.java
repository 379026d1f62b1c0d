/*
 * Pairs the followed-forums request with its reply or the network error. It keeps BbsEvent's rule,
 * so it succeeds whenever the reply holds Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.Rsp;

/**
 * The forums a user follows (uid 0: the signed-in user).
 */
public class GetAttentionListEvent extends BbsEvent<GetAttentionListEvent.GetAttentionListReq, GetAttentionListVar> {

    /**
     * Both constructors pass straight to BbsEvent, so exactly one of rsp and e is set.
     */
    public GetAttentionListEvent(GetAttentionListReq req, Rsp<GetAttentionListVar> rsp) {
        super(req, rsp);
    }

    public GetAttentionListEvent(GetAttentionListReq req, Exception e) {
        super(req, e);
    }

    public static class GetAttentionListReq {
        public final int uid;

        public GetAttentionListReq(int uid) {
            this.uid = uid;
        }
    }
}
