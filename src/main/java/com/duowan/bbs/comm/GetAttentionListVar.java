/*
 * Gson target for the followed-forums reply: each forum's fid, name, icon, experience and sign-in
 * flag, plus the level thresholds that experience is checked against.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetAttentionListVar extends Rsp.Variables {
    public ArrayList<AttentionForum> forumlist;
    // 等级门槛：pvalue 达到第 n 个值即为 n+1 级
    public ArrayList<Integer> plevel_setting;

    public static class AttentionForum {
        public int fid;
        public String name;
        public String icon;
        // 经验值
        public int pvalue;
        // 今天已签到为 1
        public int signed;
    }
}
