package com.duowan.api;

public class URLs {

    /**
     * The HTTP scheme
     */
    public static final String HTTP = "http://";

    /**
     * The URL splitter
     */
    private static final String URL_SPLITTER = "/";

    /**
     * Not final, but HOST and APP_ID read it only once when the class is initialized, so assigning
     * it later changes neither of them nor any URL built from HOST.
     */
    public static boolean TEST_MODE = false;

    /**
     * Static fields initialize in declaration order, so TEST_MODE must stay declared above this
     * line, or HOST would be computed from its default value.
     */
    public static final String HOST = TEST_MODE ? "apps.webdev.example" : "apps.example";

    /**
     * Chosen by the same flag as HOST, so the app id and the host always switch together.
     */
    public static final int APP_ID = TEST_MODE ? 33 : 31;

    /**
     * The URL prefix of API host
     */
    public static final String URL_API_HOST = HTTP + HOST + URL_SPLITTER;

    /**
     * 启动图
     */
    public static final String APP_SPLASH = URL_API_HOST + "index.php?r=app/Img";

    /**
     * 新闻视频子栏目
     */
    public static final String NEWS_VIDEO_CHANNEL = URL_API_HOST + "index.php?r=app/Channel";

    /**
     * 新闻栏目
     */
    public static final String CHANNEL_NEWS_LIST = URL_API_HOST + "index.php?r=news/news";

    /**
     * 视频栏目
     */
    public static final String CHANNEL_VIDEO_LIST = URL_API_HOST + "index.php?r=news/videos";

    /**
     * Tab新闻列表
     */
    public static final String TAB_NEWS_LIST = URL_API_HOST + "index.php?r=news/ByTag";

    /**
     * 视频详情
     */
    public static final String VIDEO_DETAIL = URL_API_HOST + "index.php?r=news/VideoDetail";

    /**
     * 获取新闻类型
     */
    public static final String GET_NEWS_TYPE = URL_API_HOST + "index.php?r=news/Type";

    /**
     * "图"获取评论信息
     */
    public static final String GET_COMMENT_INFO = URL_API_HOST + "index.php?r=comment/PicInfo";

    /**
     * "图"详情
     */
    public static final String GALLERY_DETAIL = URL_API_HOST + "index.php?r=news/Piccode";

    /**
     * 普通页详情
     */
    public static final String NEWS_APPCODE = URL_API_HOST + "index.php?r=news/appcode";

    /**
     * 获取评论信息
     */
    public static final String COMMENT_INFO = URL_API_HOST + "index.php?r=comment/info";

    /**
     * 评论列表
     */
    public static final String COMMENT_LIST = URL_API_HOST + "index.php?r=comment/comment";

    /**
     * 评论回复或参与
     */
    public static final String COMMENT_REPLY = URL_API_HOST + "index.php?r=comment/add";

    /**
     * 评论点赞
     */
    public static final String COMMENT_ZAN = URL_API_HOST + "index.php?r=comment/support";

    /**
     * 回复列表
     */
    public static final String COMMENT_REPLY_LIST = URL_API_HOST + "index.php?r=comment/reply";

    /**
     * 用户信息
     */
    public static final String USER_INFO = URL_API_HOST + "index.php?r=user/info";

    /**
     * 消息列表
     */
    public static final String USER_MSG = URL_API_HOST + "index.php?r=user/msg";

    /**
     * 修改昵称
     */
    public static final String USER_EDIT_NICKNAME = URL_API_HOST + "index.php?r=user/changeNick";

    /**
     * 检查版本更新
     */
    public static final String CHECK_UPDATE = URL_API_HOST + "index.php?r=vchannel/Update";

    /**
     * 绑定推送
     */
    public static final String BIND_PUSH = URL_API_HOST + "index.php?r=user/Bindappuser";

    /**
     * 绑定设备号
     */
    public static final String BIND_DEVICE_ID = URL_API_HOST + "index.php?r=app/Cr";

}
