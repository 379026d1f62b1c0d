/*
 * Holds the answer to a type lookup for an article id: a numeric type and an id, which UrlModel
 * copies into itself before dispatching again.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class GetNewsTypeEvent {
    public final GetNewsTypeReq req;
    public final GetNewsTypeRsp rsp;
    public final Exception e;

    public GetNewsTypeEvent(GetNewsTypeReq req, GetNewsTypeRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetNewsTypeEvent(GetNewsTypeReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // A response without data counts as failure, so UrlModel then leaves its type and id
        // unchanged.
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetNewsTypeReq {
        public final String mArticleId;

        public GetNewsTypeReq(String articleId) {
            mArticleId = articleId;
        }
    }

    public static class GetNewsTypeRsp extends Rsp {
        public NewsType data;
    }

    /**
     * type uses the same codes as UrlModel.type; if the server returns 6, UrlModel starts another
     * lookup.
     */
    public class NewsType {
        public int type;
        public String id;
    }
}
