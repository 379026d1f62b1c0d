package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

/**
 * Holds only the reply types for the splash images, each item carrying one src string.
 */
public class GetAppSplashEvent {

    public static class GetAppSplashRsp extends Rsp {
        public ArrayList<Item> data;
    }

    public static class Item {
        public String src;
    }
}
