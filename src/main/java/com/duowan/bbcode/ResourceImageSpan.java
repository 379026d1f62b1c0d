package com.duowan.bbcode;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * A local drawable in the text, e.g. the video picture of a [media] tag that has no cover.
 */
class ResourceImageSpan extends ImageSpan {

    public ResourceImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }
}
