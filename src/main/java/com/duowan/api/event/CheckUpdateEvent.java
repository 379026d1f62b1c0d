/*
 * Carries an update check's request together with either the parsed reply or the exception. Each
 * constructor sets exactly one of rsp and e. isSuccess requires code 0 and a non-null data block,
 * and hasUpdate builds on it by comparing the offered version_code with the verCode the request
 * was sent with.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

/**
 * Outcome of an update check; autoCheck tells a background check from one the user asked for.
 */
public class CheckUpdateEvent {
    public final CheckUpdateReq req;
    public final CheckUpdateRsp rsp;
    public final Exception e;

    public CheckUpdateEvent(CheckUpdateReq req, CheckUpdateRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public CheckUpdateEvent(CheckUpdateReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    /**
     * The server offers a version newer than the installed one.
     */
    public boolean hasUpdate() {
        // The test is strictly greater, so equal codes mean no update. Example: installed 12 with
        // server 13 gives true; server 12 gives false.
        return isSuccess() && rsp.data.version_code > req.verCode;
    }

    public static class CheckUpdateReq {
        public final int verCode;
        public final String channel;
        public final int appId;
        /**
         * When false, MineActivity shows a toast if no update is offered.
         */
        public final boolean autoCheck;

        public CheckUpdateReq(int verCode, String channel, int appId, boolean autoCheck) {
            this.verCode = verCode;
            this.channel = channel;
            this.appId = appId;
            this.autoCheck = autoCheck;
        }
    }

    public static class CheckUpdateRsp extends Rsp {
        public UpdateInfo data;
    }

    public static class UpdateInfo {
        public int version_code;
        public String version_name;
        public String version_link;
        public String text;
    }
}
