package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared message: a media object with title, description, thumb. */
public class WXMediaMessage {

    public interface IMediaObject {
        boolean checkArgs();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The client's limits: a thumb up to 32 KB, a title up to 512 and a description up to 1024 chars. */
    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (thumbData == null || thumbData.length <= 32768)
                && (title == null || title.length() <= 512)
                && (description == null || description.length() <= 1024);
    }
}
