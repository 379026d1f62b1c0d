package com.duowan.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Fills the whole width of each line it covers, so a warning or notice reads as one coloured block.
 */
class ColorLineBackgroundSpan implements LineBackgroundSpan {
    private final int mColor;

    public ColorLineBackgroundSpan(int color) {
        mColor = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        int color = paint.getColor();
        paint.setColor(mColor);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(color);
    }
}
