/*
 * Treats a press on an EditText's right-hand compound drawable, widened by a small margin, as a
 * clear request, and lets the registered listener decide whether it is consumed.
 */
package com.duowan.login.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {
    private OnClearTextListener onClearTextListener;
    /**
     * Slack in pixels added to each side of the hit area.
     */
    private final int OFFSET = 10;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClearTextListener(OnClearTextListener onClearTextListener) {
        this.onClearTextListener = onClearTextListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable in getCompoundDrawables' left, top, right, bottom order.
        // If it is missing, no listener is set or the view is disabled, the touch falls through.
        if(event.getAction() == MotionEvent.ACTION_DOWN
                && isEnabled() && drawables[2] != null
                && onClearTextListener != null) {
            int x = (int) event.getX();//触摸位置x坐标
            int y = (int) event.getY();//触摸位置y坐标
            Rect bounds = drawables[2].getBounds();//右边图片的bounds
            // The hit box runs from the drawable's left edge minus OFFSET to the right padding
            // edge plus OFFSET. For example, width 300, right padding 20 and drawable width 40
            // give x from 230 to 290.
            if(x >= (getWidth() - getPaddingRight() - bounds.width() - OFFSET) && x <= (getWidth()
                   - getPaddingRight() + OFFSET)
                    && y >= getPaddingTop() - OFFSET && y <= (getHeight()
                   - getPaddingBottom()) + OFFSET){
                // The listener's return value becomes the touch result; if it returns false,
                // EditText never sees the press.
                return onClearTextListener.onClearText(this);
            }
        }
        return super.onTouchEvent(event);
    }

    public static interface OnClearTextListener {
        boolean onClearText(View v);
    }
}
