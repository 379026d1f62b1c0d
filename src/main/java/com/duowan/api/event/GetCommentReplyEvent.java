/*
 * Wraps the result of fetching the replies to one comment. The request carries the article URL,
 * comment id and flag id, and the result is either a parsed response or the exception that ended
 * the call. The response data pairs a parent comment with its reply list.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Comment;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetCommentReplyEvent {
    public final GetCommentReplyReq req;
    public final GetCommentReplyRsp rsp;
    public final Exception e;

    public GetCommentReplyEvent(GetCommentReplyReq req, GetCommentReplyRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentReplyEvent(GetCommentReplyReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // All three checks must pass; a response without data counts as failure even if
        // Rsp.isSuccess() is true.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public static class GetCommentReplyReq {
        public final String mArticleUrl;
        public final String mCommentId;
        public final String mFlagId;

        public GetCommentReplyReq(String articleUrl, String commentId, String flagId) {
            mArticleUrl = articleUrl;
            mCommentId = commentId;
            mFlagId = flagId;
        }
    }

    public class GetCommentReplyRsp extends Rsp {
        public ReplyData data;
    }

    /**
     * parent holds the top comment and reply its replies; each reply is a Comment that can carry
     * its own nested reply list.
     */
    public class ReplyData {
        public Comment parent;
        public ArrayList<Comment> reply;
    }
}
