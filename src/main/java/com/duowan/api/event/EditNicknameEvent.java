/*
 * Each constructor sets either rsp or e, never both. isSuccess needs only a reply with code 0,
 * with no data check. nickname holds the value passed in, so a success handler can show it without
 * reading the reply.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

/**
 * Outcome of changing the nickname; the reply carries no data.
 */
public class EditNicknameEvent {
    public final String nickname;
    public final Rsp rsp;
    public final Exception e;

    public EditNicknameEvent(String nickname, Rsp rsp) {
        this.nickname = nickname;
        this.rsp = rsp;
        this.e = null;
    }

    public EditNicknameEvent(String nickname, Exception e) {
        this.nickname = nickname;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
