/*
 * Pairs the channel request with its reply or its failure; only one of rsp and e is set. Keeping
 * req lets a subscriber see which type the result answers.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

/**
 * The news (type 2) or video (type 1) channels.
 */
public class GetChannelEvent {
    public final GetChannelReq req;
    public final GetChannelRsp rsp;
    public final Exception e;

    public GetChannelEvent(GetChannelReq req, GetChannelRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetChannelEvent(GetChannelReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetChannelReq {
        public final int appId;
        public final int type;

        public GetChannelReq(int appId, int type) {
            this.appId = appId;
            this.type = type;
        }
    }

    public static class GetChannelRsp extends Rsp {
        public ChannelData data;
    }

    public static class ChannelData {
        public ArrayList<Channel> channels;
    }

    /**
     * Equal when id and name match, so a reloaded list equal to the shown one changes nothing.
     */
    public static class Channel {
        public String channel_id;
        public String c_name;

        @Override
        public boolean equals(Object o) {
            // Also rejects null, since instanceof is false for null.
            if (!(o instanceof Channel)) {
                return false;
            }
            Channel other = (Channel) o;
            // String.valueOf turns a null id or name into "null", so two channels missing the same
            // field compare equal and nothing throws.
            return String.valueOf(channel_id).equals(String.valueOf(other.channel_id))
                    && String.valueOf(c_name).equals(String.valueOf(other.c_name));
        }

        @Override
        public int hashCode() {
            // Hashes the id only, which stays consistent with equals, because equal channels share
            // an id and therefore a hash. A null id hashes as "null".
            return String.valueOf(channel_id).hashCode();
        }
    }
}
