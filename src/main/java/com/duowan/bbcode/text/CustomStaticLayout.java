/*
 * Adapts the platform StaticLayout to the app's abstract Layout. The constructor builds one
 * StaticLayout from the text and settings, and every method forwards to it. The width, line
 * positions, hit-tests and drawing therefore all come from that single layout.
 */
package com.duowan.bbcode.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays the text out once, through the platform's StaticLayout, which applies the line height,
 * alignment, margin, line background and replacement spans of the converted BBCode.
 */
public class CustomStaticLayout extends Layout {
    private final StaticLayout mLayout;

    public CustomStaticLayout(CharSequence source, TextPaint paint, int width, Alignment align,
                              float spacingMult, float spacingAdd, boolean includePad) {
        // The alignment is converted by name, so the app's enum constants must keep the platform's
        // names, or valueOf throws.
        mLayout = new StaticLayout(source, paint, width, android.text.Layout.Alignment.valueOf(align.name()),
                spacingMult, spacingAdd, includePad);
    }

    @Override
    public int getWidth() {
        return mLayout.getWidth();
    }

    @Override
    public int getLineCount() {
        return mLayout.getLineCount();
    }

    @Override
    public int getLineTop(int line) {
        return mLayout.getLineTop(line);
    }

    @Override
    public int getLineForVertical(int vertical) {
        // Gives the line covering a y offset; paired with getOffsetForHorizontal, it finds the
        // character under a touch point.
        return mLayout.getLineForVertical(vertical);
    }

    @Override
    public int getOffsetForHorizontal(int line, float horiz) {
        return mLayout.getOffsetForHorizontal(line, horiz);
    }

    @Override
    public void draw(Canvas canvas, Path highlight, Paint highlightPaint, int cursorOffsetVertical) {
        mLayout.draw(canvas, highlight, highlightPaint, cursorOffsetVertical);
    }
}
