/*
 * Bundles a comment-page request with either its reply or its exception. The reply's data splits
 * into the thread info, the hot list and the regular list. isSuccess requires code 0 and a data
 * block, but not that either list exists.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Comment;
import com.duowan.api.comm.CommentInfo;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

/**
 * A page of an article's comments; hot comments come with page 1 only.
 */
public class GetCommentEvent {
    public final GetCommentReq req;
    public final GetCommentRsp rsp;
    public final Exception e;

    public GetCommentEvent(GetCommentReq req, GetCommentRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentEvent(GetCommentReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetCommentReq {
        public final String mArticleUrl;
        public final String mOrder;
        /**
         * Kept so that a subscriber can tell a first-page load, the only one carrying hot
         * comments, from a later page.
         */
        public final int pageIndex;

        public GetCommentReq(String articleUrl, String order, int pageIndex) {
            mArticleUrl = articleUrl;
            mOrder = order;
            this.pageIndex = pageIndex;
        }
    }

    public static class GetCommentRsp extends Rsp {
        public CommentData data;
    }

    public static class CommentData {
        public CommentInfo info;
        public ArrayList<Comment> hot;
        public ArrayList<Comment> comment;
    }
}
