package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

/**
 * A card list result in which only one of rsp and e is set. isSuccess also requires the data list
 * to be non-null, so after that check callers can iterate it without a null test.
 */
public class GetCardListEvent {
    public final GetCardListRsp rsp;
    public final Exception e;

    public GetCardListEvent(GetCardListRsp rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public GetCardListEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetCardListRsp extends Rsp {
        public ArrayList<CardInfo> data;
    }

    public static class CardInfo {
        public String card_id;
        // 阶段 "0".."9"
        public String phase;
        public String image;
    }
}
