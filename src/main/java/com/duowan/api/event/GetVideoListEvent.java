/*
 * Carries one page of a channel's videos back to listeners. The request comes with it, so a
 * listener can match appId, channelId and pageIndex against the list it is showing. The data holds
 * the page's carousel and link blocks beside the videos, plus hasMore and nextPage for paging.
 * isSuccess needs a successful reply with data.
 */
package com.duowan.api.event;

import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.VideoModel;

import java.util.ArrayList;

/**
 * A page of a channel's videos.
 */
public class GetVideoListEvent {
    public final GetVideoListReq req;
    public final GetVideoListRsp rsp;
    public final Exception e;

    public GetVideoListEvent(GetVideoListReq req, GetVideoListRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetVideoListEvent(GetVideoListReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetVideoListReq {
        public final int appId;
        public final int pageIndex;
        public final String channelId;

        public GetVideoListReq(int appId, int pageIndex, String channelId) {
            this.appId = appId;
            this.pageIndex = pageIndex;
            // Unlike the news-list request, channelId is kept as given here and may be null.
            this.channelId = channelId;
        }
    }

    public static class GetVideoListRsp extends Rsp {
        public VideoData data;
    }

    public static class VideoData {
        public ArrayList<CarouselModel> carousel;
        public ArrayList<LinkModel> link;
        public ArrayList<VideoModel> videos;
        public int hasMore;
        public int nextPage;
    }
}
