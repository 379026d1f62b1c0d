/*
 * Holds the result of a gallery-detail request for one article id: either a list of gallery
 * entries or the exception that ended the call.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetGalleryDetailEvent {
    public final GetGalleryDetailReq req;
    public final GetGalleryDetailRsp rsp;
    public final Exception e;

    public GetGalleryDetailEvent(GetGalleryDetailReq req, GetGalleryDetailRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetGalleryDetailEvent(GetGalleryDetailReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // A null list counts as failure, but an empty list still passes, so callers may get
        // success with nothing to show.
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetGalleryDetailReq {
        public final String mArticleId;

        public GetGalleryDetailReq(String articleId) {
            mArticleId = articleId;
        }
    }

    public static class GetGalleryDetailRsp extends Rsp {
        public ArrayList<Gallery> data;
    }

    /**
     * One entry of the gallery list: text for intro, source and title, each of which may be null.
     */
    public class Gallery {
        public String add_intro;
        public String source;
        public String title;
    }
}
