/*
 * One carousel slide: its image, title and where a tap leads.
 */
package com.duowan.api.comm;

public class CarouselModel {
    public String pictureUrl;
    public String title;
    public UrlModel url;
    public String channelId;
    public String articleUrl;
}
