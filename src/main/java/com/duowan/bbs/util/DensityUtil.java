/*
 * Converts dp to whole pixels: 10 dp at density 1.5 gives (int)(15 + 0.5) = 15.
 */
package com.duowan.bbs.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
