/*
 * Carries the videos shown under one video back to listeners: the request with its type and id,
 * and either the parsed recommend and related lists or the exception. isSuccess needs a successful
 * reply holding a VideoDetail, but either list inside it may still be null.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.VideoModel;

import java.util.ArrayList;

/**
 * The videos shown under a video: recommended ones and ones related by tag.
 */
public class GetVideoDetailEvent {
    public final GetVideoDetailReq req;
    public final GetVideoDetailRsp rsp;
    public final Exception e;

    public GetVideoDetailEvent(GetVideoDetailReq req, GetVideoDetailRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetVideoDetailEvent(GetVideoDetailReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetVideoDetailReq {
        public final String type;
        public final String id;

        public GetVideoDetailReq(String type, String id) {
            // Both values are stored unchecked, so either may be null.
            this.type = type;
            this.id = id;
        }
    }

    public static class GetVideoDetailRsp extends Rsp {
        public VideoDetail data;
    }

    public static class VideoDetail {
        public ArrayList<VideoModel> recommend;
        public ArrayList<VideoModel> related;
    }
}
