/*
 * Pairs the favourite add or remove request with the reply or the network error. Success is judged
 * only by a messageval ending in "_succeed".
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/**
 * Outcome of adding (favor) or removing a favourite thread.
 */
public class FavorThreadEvent extends BbsEvent<FavorThreadEvent.FavorThreadReq, Rsp.Variables> {

    public FavorThreadEvent(FavorThreadReq req, Rsp<Rsp.Variables> rsp) {
        super(req, rsp);
    }

    public FavorThreadEvent(FavorThreadReq req, Exception e) {
        super(req, e);
    }

    @Override
    public boolean isSuccess() {
        return rsp != null && rsp.isSucceed();
    }

    public static class FavorThreadReq {
        public final int tid;
        /**
         * True adds the thread to favourites, false removes it.
         */
        public final boolean favor;

        public FavorThreadReq(int tid, boolean favor) {
            this.tid = tid;
            this.favor = favor;
        }
    }
}
