/*
 * Pairs a friend-list page request with its GetFriendVar reply or a network error. BbsEvent's rule
 * applies: the event succeeds only when the reply holds Variables.
 */
package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.Rsp;

/**
 * A page of the signed-in user's friends (the users they follow).
 */
public class GetFriendListEvent extends BbsEvent<GetFriendListEvent.GetFriendListReq, GetFriendVar> {

    public GetFriendListEvent(GetFriendListReq req, Rsp<GetFriendVar> rsp) {
        super(req, rsp);
    }

    public GetFriendListEvent(GetFriendListReq req, Exception e) {
        super(req, e);
    }

    public static class GetFriendListReq {
        public final int pageIndex;

        public GetFriendListReq(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }
}
