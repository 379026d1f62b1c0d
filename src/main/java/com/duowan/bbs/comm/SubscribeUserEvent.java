/*
 * Pairs the follow or unfollow request with either the server reply or the network error. It
 * overrides BbsEvent's rule, so a reply that holds Variables still fails unless its messageval
 * ends in "_succeed".
 */
package com.duowan.bbs.comm;

import com.duowan.bbs.event.BbsEvent;

/**
 * Outcome of following (isSubscribe "on") or unfollowing ("del") a user.
 */
public class SubscribeUserEvent extends BbsEvent<SubscribeUserEvent.SubscribeUserReq, Rsp.Variables> {

    public SubscribeUserEvent(SubscribeUserReq req, Rsp<Rsp.Variables> rsp) {
        super(req, rsp);
    }

    public SubscribeUserEvent(SubscribeUserReq req, Exception e) {
        super(req, e);
    }

    @Override
    public boolean isSuccess() {
        // A network error or a reply without Message counts as failure.
        return rsp != null && rsp.isSucceed();
    }

    public static class SubscribeUserReq {
        public final int uid;
        public final String isSubscribe;

        public SubscribeUserReq(int uid, String isSubscribe) {
            this.uid = uid;
            this.isSubscribe = isSubscribe;
        }
    }
}
