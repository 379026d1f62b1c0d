/*
 * Converts dp to pixels with the display density, rounded to nearest: 3 dp at density 1.5 gives 5.
 */
package com.duowan.vhuya.util;

import android.content.Context;

public class UnitConverter {

    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
