/*
 * Pairs the unfollow request with the server reply or the network error. Success needs a
 * messageval ending in "_succeed", not just Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/**
 * Outcome of unfollowing forums.
 */
public class CancelAttentionEvent extends BbsEvent<CancelAttentionEvent.CancelAttentionReq, Rsp.Variables> {

    public CancelAttentionEvent(CancelAttentionReq req, Rsp<Rsp.Variables> rsp) {
        super(req, rsp);
    }

    public CancelAttentionEvent(CancelAttentionReq req, Exception e) {
        super(req, e);
    }

    @Override
    public boolean isSuccess() {
        return rsp != null && rsp.isSucceed();
    }

    public static class CancelAttentionReq {
        /**
         * Several forums can go in one request; the array is stored, not copied.
         */
        public final int[] fids;

        public CancelAttentionReq(int[] fids) {
            this.fids = fids;
        }
    }
}
