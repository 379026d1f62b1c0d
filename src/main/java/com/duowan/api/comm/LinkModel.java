/*
 * A text link: its title and the target a tap opens.
 */
package com.duowan.api.comm;

public class LinkModel {
    public String title;
    public UrlModel url;
    public String channelId;
    public String articleUrl;
}
