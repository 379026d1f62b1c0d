package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/**
 * Result of an ApiClient2 call: req always, then either the reply (rsp) or the network error (e).
 * A list reply succeeds when it carries Variables; action events override isSuccess.
 */
public class BbsEvent<Q, V> {
    public final Q req;
    public final Rsp<V> rsp;
    public final Exception e;

    public BbsEvent(Q req, Rsp<V> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public BbsEvent(Q req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.Variables != null;
    }
}
