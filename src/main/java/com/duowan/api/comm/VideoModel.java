package com.duowan.api.comm;

/**
 * Counts, duration and upload time are strings: they go straight to setText.
 */
public class VideoModel {
    public String vid;
    public String video_title;
    public String video_cover;
    public String video_duration;
    public String video_play_num;
    public String video_comment_num;
    public String video_upload_time;
    public String video_intro;
    public String video_url;
    public String video_channel;
    public String video_tags;
    public String article_id;
    public String article_url;
    public String user_avatar;
    public String user_nickname;
    // 1：按文章打开
    public String opentype;

    /**
     * Opens as a video, unless opentype 1 says it opens as an article.
     */
    public boolean isVideoType() {
        return !"1".equals(opentype);
    }
}
