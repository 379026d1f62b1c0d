package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/**
 * Outcome of saving the signature and, when avatar (a local file) is set, a new avatar.
 */
public class EditProfileEvent extends BbsEvent<EditProfileEvent.EditProfileReq, Rsp.Variables> {

    public EditProfileEvent(EditProfileReq req, Rsp<Rsp.Variables> rsp) {
        super(req, rsp);
    }

    public EditProfileEvent(EditProfileReq req, Exception e) {
        super(req, e);
    }

    @Override
    public boolean isSuccess() {
        return rsp != null && rsp.isSucceed();
    }

    public static class EditProfileReq {
        public final String signature;
        public final String avatar;

        public EditProfileReq(String signature, String avatar) {
            this.signature = signature;
            this.avatar = avatar;
        }
    }
}
