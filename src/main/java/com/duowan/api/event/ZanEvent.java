/*
 * Holds the result of a DoZanReq on one comment, made with the article URL, comment id, parent
 * comment id and session id, as either a response or an exception.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class ZanEvent {
    public final DoZanReq req;
    public final DoZanRsp rsp;
    public final Exception e;

    public ZanEvent(DoZanReq req, DoZanRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ZanEvent(DoZanReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Unlike the other events, data is not checked here: it is a primitive int, which can't be
        // null and defaults to 0.
        return rsp != null && rsp.isSuccess();
    }

    public static class DoZanReq {
        public final String mArticleUrl;
        public final String mCommentId;
        public final String mSessionId;
        public final String mParentCommentId;

        /**
         * As in ReplyReq, parent comment id is the third parameter and session id the last.
         */
        public DoZanReq(String articleUrl, String commentId, String mParentCommentId, String sessionId) {
            mArticleUrl = articleUrl;
            mCommentId = commentId;
            this.mParentCommentId = mParentCommentId;
            mSessionId = sessionId;
        }
    }

    public static class DoZanRsp extends Rsp {
        public int data;
    }
}
