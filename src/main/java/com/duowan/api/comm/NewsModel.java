package com.duowan.api.comm;

import java.util.ArrayList;

/**
 * One news list item, with its author, type, cover images and link target; the comment count is
 * held as a String.
 */
public class NewsModel {
    public String id;
    public String title;
    public String author;
    public AvatarModel author_avatar;
    // 评论数
    public String comment;
    public String tagType;
    // 专题、图集、图文
    public String showType;
    public String pictureUrl;
    public String digest;
    // 图集封面
    public ArrayList<String> atlas;
    public UrlModel url;
    public String channelId;
    public String articleUrl;
}
