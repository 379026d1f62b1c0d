package com.duowan.api.comm;

/**
 * An article's comment thread: the keys a new comment or like must echo, and the counts.
 */
public class CommentInfo {
    public String content_key;
    public String PHPSESSIONID;
    public int total_num;
    public int com_num;
}
