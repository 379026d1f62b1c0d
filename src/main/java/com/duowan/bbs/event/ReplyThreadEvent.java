/*
 * Pairs the reply-posting request with the server reply or the network error. Success depends only
 * on a messageval ending in "_succeed".
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/**
 * Outcome of posting a reply to a thread.
 */
public class ReplyThreadEvent extends BbsEvent<ReplyThreadEvent.ReplyThreadReq, Rsp.Variables> {

    public ReplyThreadEvent(ReplyThreadReq req, Rsp<Rsp.Variables> rsp) {
        super(req, rsp);
    }

    public ReplyThreadEvent(ReplyThreadReq req, Exception e) {
        super(req, e);
    }

    @Override
    public boolean isSuccess() {
        // A reply without Message fails even when it holds Variables.
        return rsp != null && rsp.isSucceed();
    }

    public static class ReplyThreadReq {
        public final int tid;
        public final String message;

        public ReplyThreadReq(int tid, String message) {
            this.tid = tid;
            this.message = message;
        }
    }
}
