/*
 * Provides an EditText that sends a touch on its right compound drawable to an OnClearTextListener
 * instead of the normal text handling, with the hit box widened by OFFSET pixels on every side.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearableEditText extends EditText {

    //设置点击区域，增加点击误差范围
    private final int OFFSET = 10;
    private OnClearTextListener onClearTextListener;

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
        final Drawable[] drawables = getCompoundDrawables();

        // Only ACTION_DOWN is checked, and only when the view is enabled, a right drawable exists
        // and a listener is set; otherwise the touch goes straight to EditText.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isEnabled() && drawables[2] != null && onClearTextListener != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            Rect rect = drawables[2].getBounds();
            // The hit box spans from the drawable's width plus OFFSET inside the right padding to
            // OFFSET past it, and covers the full padded height ± OFFSET. Example:
            // width 400, drawable 40, paddingRight 20 gives x in 330..390.
            if (x >= getWidth() - getPaddingRight() - rect.width() - OFFSET && x <= getWidth() - getPaddingRight() + OFFSET
                    && y >= getPaddingTop() - OFFSET && y <= (getHeight() - getPaddingBottom() + OFFSET)) {
                // The listener's result is returned as the touch result, so returning true
                // consumes the press and EditText never sees it.
                return onClearTextListener.onClearText(this);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called on a press inside the right-drawable area.
     */
    public interface OnClearTextListener {
        public boolean onClearText(View v);
    }
}
