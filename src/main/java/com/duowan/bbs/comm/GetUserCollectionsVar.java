/*
 * Gson target for one page of favourite threads, each with tid, subject, author and save time,
 * plus the page size.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserCollectionsVar extends Rsp.Variables {
    public ArrayList<CollectionItem> list;
    public int perpage;

    public static class CollectionItem {
        public int tid;
        public String subject;
        public String author;
        // 收藏时间（秒）
        public long dateline;
    }
}
