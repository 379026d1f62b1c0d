/*
 * Carries the result of a news-detail request made with a channel id and an article id. On success
 * the data bundles the article itself, a list of recommended news items, a list of tag name/value
 * links and a channel id. Each constructor sets only one of rsp and e.
 */
package com.duowan.api.event;

import com.duowan.api.comm.AvatarModel;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetNewsDetailEvent {
    public final GetAppcodeReq req;
    public final GetAppcodeRsp rsp;
    public final Exception e;

    public GetNewsDetailEvent(GetAppcodeReq req, GetAppcodeRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetNewsDetailEvent(GetAppcodeReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Only rsp and data are checked; recommend, article and link inside data may still be
        // null, so readers must check each of them.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public static class GetAppcodeReq {
        public final String channelId;
        public final String mArticleId;

        public GetAppcodeReq(String channelId, String articleId) {
            this.channelId = channelId;
            mArticleId = articleId;
        }
    }

    public class GetAppcodeRsp extends Rsp {
        public AppcodeInfo data;
    }

    /**
     * Shape of the response payload; each field is filled only if the server sends it.
     */
    public class AppcodeInfo {
        public String channelId;
        public ArrayList<NewsModel> recommend;
        public DetailInfo article;
        public ArrayList<Link> link;
    }

    public class DetailInfo {
        public String title;
        public AvatarModel author_avatar;
        public String tags;
        public String subtitle;
        public long publishTime;
        public String id;
        public String author;
        public String url;
        public String digest;
        public String content;
    }

    /**
     * One tag, as a name paired with its value.
     */
    public class Link {
        public String tagName;
        public String tagValue;
    }
}
