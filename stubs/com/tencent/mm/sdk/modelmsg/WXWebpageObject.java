package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's web page object: a link of up to 10240 chars. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
    }
}
