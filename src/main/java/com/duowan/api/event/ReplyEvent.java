/*
 * Holds the result of posting a reply. The request carries the article URL, comment id, parent
 * comment id, session id, a key and the reply text. The response, if present, wraps a Reply with a
 * result flag, the new comment id, the content, a message and the username.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class ReplyEvent {
    public final ReplyReq req;
    public final ReplyRsp rsp;
    public final Exception e;

    public ReplyEvent(ReplyReq req, ReplyRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ReplyEvent(ReplyReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Only the presence of data and Rsp.isSuccess() are checked; the Reply's own rs flag is
        // not looked at here.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public static class ReplyReq {
        public final String mArticleUrl;
        public final String mCommentId;
        public final String mSessionId;
        public final String mParentCommentId;
        public final String mKey;
        public final String mContent;

        /**
         * The parameter order differs from the field order: parent comment id comes third and
         * session id fourth. Swapping them at a call site still compiles but sends the wrong
         * values.
         */
        public ReplyReq(String articleUrl, String commentId, String mParentCommentId, String sessionId, String key, String content) {
            mArticleUrl = articleUrl;
            mCommentId = commentId;
            this.mParentCommentId = mParentCommentId;
            mSessionId = sessionId;
            mKey = key;
            mContent = content;
        }
    }

    public class ReplyRsp extends Rsp {
        public Reply data;
    }

    public static class Reply {
        public boolean rs;
        public String cid;
        public String content;
        public String msg;
        public String username;
    }
}
