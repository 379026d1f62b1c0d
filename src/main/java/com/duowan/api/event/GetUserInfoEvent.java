/*
 * Carries the user's nickname and unread counts back to listeners, holding either the parsed reply
 * or the exception. It keeps no request object, so a listener cannot match an event to the call
 * that caused it.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

/**
 * The user's nickname and unread counts (all, comment replies, system).
 */
public class GetUserInfoEvent {
    public final UserInfoRsp rsp;
    public final Exception e;

    public GetUserInfoEvent(UserInfoRsp rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public GetUserInfoEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class UserInfoRsp extends Rsp {
        public UserInfo data;
    }

    public static class UserInfo {
        public String username;
        public int unread;
        public int c_unread;
        public int t_unread;
    }
}
