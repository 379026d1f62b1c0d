/*
 * Holds the app keys and Weibo OAuth settings that ShareActivity reads when it registers with
 * WeChat, Weibo or QQ before sharing.
 */
package duowan.com.sharesdk;

/**
 * App key配置
 */
public class AppKeyConfig {

    //   微信
    public static String WX_APP_KEY = "YOUR_WX_APP_ID";
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    //  微博
    public static String WB_APP_KEY = "YOUR_WB_APP_KEY";
    public static String SCOPE = "";
    public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    //  腾讯QQ
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
