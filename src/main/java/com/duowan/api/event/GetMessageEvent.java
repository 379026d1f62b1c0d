/*
 * Carries the outcome of one message-page request back to its listeners: the request that was
 * made, plus either the parsed reply or the exception that ended it. The first constructor leaves
 * e null and the second leaves rsp null. isSuccess only accepts a reply whose own isSuccess holds
 * and that carries data, so a listener should test it before reading rsp.data.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;

import java.util.ArrayList;

/**
 * A page of the signed-in user's reply messages (type 0) or system messages (type 1).
 */
public class GetMessageEvent {
    public final MessageReq req;
    public final MessageRsp<?> rsp;
    public final Exception e;

    public GetMessageEvent(MessageReq req, MessageRsp<?> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetMessageEvent(MessageReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class MessageReq {
        public final long yyuid;
        public final int appId;
        public final int type;
        public final int pageIndex;

        public MessageReq(long yyuid, int appId, int type, int pageIndex) {
            this.yyuid = yyuid;
            this.appId = appId;
            this.type = type;
            this.pageIndex = pageIndex;
        }

        /**
         * Only type 1 counts as system; 0 and any other value are treated as a reply-message
         * request.
         */
        public boolean isSystemMessage() {
            return type == 1;
        }
    }

    public static class MessageRsp<T> extends Rsp {
        public MessageData<T> data;
    }

    public static class MessageData<T> {
        /**
         * The element type is fixed by the caller's MessageRsp: ReplyMessage items for type 0 and
         * SystemMessage items for type 1.
         */
        public ArrayList<T> tip;
        // 1：还有下一页
        public int hasMore;
        public int nextPage;
    }

    public static class ReplyMessage {
        public ReplyContent content;
        // 秒
        public long update_time;
        public String content_link_title;
        public UrlModel content_link;
        public String channelId;
        public String articleUrl;
    }

    public static class ReplyContent {
        public String avatar;
        public String username;
        public int comment_vote;
        public String contents_merge;
    }

    public static class SystemMessage {
        public long update_time;
        public String content;
        public String content_link_title;
        public UrlModel content_link;
        public String channelId;
        public String articleUrl;
    }
}
