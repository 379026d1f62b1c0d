/*
 * Declares what a text view needs from a layout: its width, line geometry, hit-testing and
 * drawing. It also has its own Alignment enum, so callers work without the platform layout class.
 * CustomStaticLayout implements it over StaticLayout.
 */
package com.duowan.bbcode.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The text layout BBCodeView measures, draws and hit-tests with.
 */
public abstract class Layout {

    public enum Alignment {
        ALIGN_NORMAL,
        ALIGN_OPPOSITE,
        ALIGN_CENTER
    }

    public abstract int getWidth();

    public abstract int getLineCount();

    public abstract int getLineTop(int line);

    public abstract int getLineForVertical(int vertical);

    public abstract int getOffsetForHorizontal(int line, float horiz);

    public abstract void draw(Canvas canvas, Path highlight, Paint highlightPaint, int cursorOffsetVertical);
}
