package com.duowan.api.event;

import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

/**
 * A page of a channel's news, or of a tag's news.
 */
public class GetNewsListEvent {
    public final GetNewsListReq req;
    public final GetNewsListRsp rsp;
    public final Exception e;

    public GetNewsListEvent(GetNewsListReq req, GetNewsListRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetNewsListEvent(GetNewsListReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    /**
     * channelId and newsTab are never null: a channel request has newsTab "", a tag request has
     * channelId "", so a list of one kind never takes the other's result.
     */
    public static class GetNewsListReq {
        public final int appId;
        public final int pageIndex;
        public final String channelId;
        public final String newsTab;

        public GetNewsListReq(int appId, int pageIndex, String channelId) {
            this.appId = appId;
            this.pageIndex = pageIndex;
            this.channelId = channelId == null ? "" : channelId;
            this.newsTab = "";
        }

        public GetNewsListReq(int appId, int pageIndex, String gameId, String tag) {
            this.appId = appId;
            this.pageIndex = pageIndex;
            this.channelId = "";
            this.newsTab = tag == null ? "" : tag;
        }
    }

    public static class GetNewsListRsp extends Rsp {
        public NewsData data;
    }

    public static class NewsData {
        public ArrayList<CarouselModel> carousel;
        public ArrayList<LinkModel> link;
        public ArrayList<NewsModel> news;
        // 1：还有下一页
        public int hasMore;
        public int nextPage;
    }
}
