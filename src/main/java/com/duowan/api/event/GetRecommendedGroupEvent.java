/*
 * Carries back the decks suggested for a set of card ids: the request, and either the parsed list
 * of GroupInfo or the exception. Each GroupInfo lists its cards and its named combinations, and
 * each combination lists CardInfo again, so one card type serves both levels. isSuccess needs a
 * successful reply with a non-null list, though that list may be empty.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

/**
 * Decks recommended for the checked cards.
 */
public class GetRecommendedGroupEvent {
    public final GetRecommendedGroupReq req;
    public final GetRecommendedGroupRsp rsp;
    public final Exception e;

    public GetRecommendedGroupEvent(GetRecommendedGroupReq req, GetRecommendedGroupRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetRecommendedGroupEvent(GetRecommendedGroupReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetRecommendedGroupReq {
        public final ArrayList<String> cardIds;

        public GetRecommendedGroupReq(ArrayList<String> cardIds) {
            // The caller's list is stored as given, not copied, so later changes to it show
            // through here.
            this.cardIds = cardIds;
        }
    }

    public static class GetRecommendedGroupRsp extends Rsp {
        public ArrayList<GroupInfo> data;
    }

    public static class GroupInfo {
        public String group_name;
        // 战斗力，"0" 不显示
        public String fighting;
        public String cup;
        public String phase;
        public String intro;
        public String detail_url;
        public ArrayList<CardInfo> cards;
        public ArrayList<Combination> combination;
    }

    public static class CardInfo {
        public String card_id;
        public String image;
        // 圣水，浮点数字符串
        public String holywater;
    }

    public static class Combination {
        public String combination_name;
        public String combination_intro;
        public ArrayList<CardInfo> combination_cards;
    }
}
