/*
 * A LineHeightSpan that rewrites a line's font metrics in one of three modes chosen by the type
 * value. Paragraph and block modes reshape only lines that consist of a single newline, turning
 * them into vertical gaps sized from the margin and line-spacing values. Block mode also adds
 * padding above the span's first line and sets the descent of its last line. Normal mode gives
 * every covered line the same fixed ascent and a zero descent.
 */
package com.duowan.bbcode;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

class MyLineHeightSpan implements LineHeightSpan {
    public static final int TYPE_PARA = 1;
    public static final int TYPE_BLOCK = 2;
    public static final int TYPE_NORMAL = 3;
    private int mType;
    private int mParagraphMargin;
    private int mLineSpacingAdd;
    private int mPadding;
    private float mSpaceMult;

    public MyLineHeightSpan(int paragraphMargin, int lineSpaceAdd, int type) {
        // Defaults to no padding and a margin multiplier of 1.
        this(paragraphMargin, lineSpaceAdd, type, 0, 1F);
    }

    public MyLineHeightSpan(int paragraphMargin, int lineSpaceAdd, int type, int padding,
                            float mult) {
        mParagraphMargin = paragraphMargin;
        mLineSpacingAdd = lineSpaceAdd;
        mType = type;
        mPadding = padding;
        mSpaceMult = mult;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int v, Paint.FontMetricsInt fm) {
        if (mType == TYPE_PARA) {
            // A one-character line that is a newline is an empty line, and it becomes the
            // paragraph gap; any other line keeps its metrics.
            if (start + 1 == end) {
                if (text.charAt(start) == '\n') {
                    // Ascent is negative above the baseline, so a larger margin makes a taller
                    // gap; with margin 20, spacing 4 and descent 6 the ascent is -20 + 8 + 12 = 0.
                    fm.ascent = -mParagraphMargin + mLineSpacingAdd * 2 + fm.descent * 2;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
        } else if (mType == TYPE_BLOCK) {
            if (start + 1 == end) {
                if (text.charAt(start) == '\n') {
                    // The margin is scaled by the multiplier before the spacing and descent are
                    // added, and the descent is then zeroed so the gap sits wholly above the
                    // baseline.
                    fm.ascent = (int) ((-mParagraphMargin) * mSpaceMult + mLineSpacingAdd * 2 + fm.descent);
                    fm.descent = 0;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
            // spanstartv equals v only for the span's first line, so the top padding is added
            // once.
            if (spanstartv == v) {
                fm.ascent -= mPadding;
                fm.top = fm.ascent;
            }
            // True only for the line where this span ends, which gets the bottom padding.
            if (end == ((Spanned) text).getSpanEnd(this)) {
                fm.descent = mPadding;
                // The spacing is taken off the padding unless the span runs to the very end of the
                // text.
                if (end < text.length()) {
                    fm.descent = fm.descent - mLineSpacingAdd;
                }
                fm.bottom = fm.descent;
            }
        } else if (mType == TYPE_NORMAL) {
            fm.ascent = -mParagraphMargin + mLineSpacingAdd;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
    }

}
