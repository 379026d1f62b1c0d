/*
 * Gson target for one page of friends, each a uid and username, with its page size.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetFriendVar extends Rsp.Variables {
    public ArrayList<FriendItem> list;
    public int perpage;

    public static class FriendItem {
        public int uid;
        public String username;
    }
}
