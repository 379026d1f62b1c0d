package com.duowan.api.event;

import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.VideoModel;

import java.util.ArrayList;

/**
 * One page of search results: news for type 0, videos for type 1.
 */
public class SearchEvent {
    public final SearchReq req;
    public final SearchRsp rsp;
    public final Exception e;

    public SearchEvent(SearchReq req, SearchRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public SearchEvent(SearchReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class SearchReq {
        public final int type;
        public final String keyword;
        public final int pageIndex;

        public SearchReq(int type, String keyword, int pageIndex) {
            this.type = type;
            this.keyword = keyword;
            this.pageIndex = pageIndex;
        }
    }

    public static class SearchRsp extends Rsp {
        public SearchData data;
    }

    public static class SearchData {
        public ArrayList<NewsModel> news;
        public ArrayList<VideoModel> videos;
        public int hasMore;
        public int nextPage;
    }
}
