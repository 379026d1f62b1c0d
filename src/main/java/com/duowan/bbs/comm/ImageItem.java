package com.duowan.bbs.comm;

import java.io.Serializable;

/**
 * A picture picked on the device.
 */
public class ImageItem implements Serializable {
    public String path;
}
