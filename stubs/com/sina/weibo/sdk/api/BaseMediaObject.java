package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Stand-in for the Weibo SDK's shared object base: id, title, description, link and thumb. */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null)
            return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** Null when the client would take the object, else what is wrong with it. */
    public String checkArgs() {
        if (actionUrl == null || actionUrl.length() == 0 || actionUrl.length() > 512)
            return "actionUrl";
        if (identify == null || identify.length() == 0 || identify.length() > 512)
            return "identify";
        if (title == null || title.length() == 0 || title.length() > 512)
            return "title";
        if (thumbData == null || thumbData.length > 32768)
            return "thumbData";
        return null;
    }
}
