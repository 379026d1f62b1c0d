/*
 * Carries the result of a comment-info request for one article URL, together with the original
 * request.
 */
package com.duowan.api.event;

import com.duowan.api.comm.CommentInfo;
import com.duowan.api.comm.Rsp;

public class GetCommentInfoEvent {
    public final GetCommentInfoReq req;
    public final GetCommentInfoRsp rsp;
    public final Exception e;

    /**
     * Each constructor sets exactly one of rsp and e.
     */
    public GetCommentInfoEvent(GetCommentInfoReq req, GetCommentInfoRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentInfoEvent(GetCommentInfoReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    /**
     * An event built from an exception is never a success, because rsp is null. A success also
     * needs non-null data.
     */
    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetCommentInfoReq {
        public final String mArticleUrl;

        public GetCommentInfoReq(String articleUrl) {
            mArticleUrl = articleUrl;
        }
    }

    public static class GetCommentInfoRsp extends Rsp {
        public CommentInfo data;
    }
}
