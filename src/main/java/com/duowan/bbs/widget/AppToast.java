/*
 * Builds Toasts. The icon variants replace the system view with a white text on a translucent
 * black TextView, with the icon to the left of the text.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.util.DensityUtil;

/**
 * A Toast, optionally with an icon left of the text.
 */
public class AppToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int textRes, int iconRes, int duration) {
        return makeText(context, context.getString(textRes), iconRes, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int iconRes, int duration) {
        // The system Toast is made first so its text and duration are set, and its view is then
        // swapped out.
        Toast toast = Toast.makeText(context, text, duration);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        // Alpha 0xCC keeps the background about 80% opaque.
        textView.setBackgroundColor(0xCC000000);
        // 10dp, e.g. 30px at density 3, pads every side and separates the icon from the text.
        int padding = DensityUtil.dip2px(context, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setCompoundDrawablePadding(padding);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        toast.setView(textView);
        return toast;
    }
}
