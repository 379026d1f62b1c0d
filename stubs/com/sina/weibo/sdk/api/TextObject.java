package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's text object: the post's text and link. */
public class TextObject {
    public String text;
    public String actionUrl;
}
