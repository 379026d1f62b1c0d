/*
 * Lets the app's own Layout.Alignment serve as a platform alignment span; Standard maps each value
 * to the platform constant of the same name through valueOf.
 */
package com.duowan.bbcode.style;

import com.duowan.bbcode.text.Layout;

/**
 * Paragraph alignment given in {@link Layout.Alignment} terms.
 */
public interface AlignmentSpan extends android.text.style.AlignmentSpan {

    class Standard extends android.text.style.AlignmentSpan.Standard implements AlignmentSpan {
        public Standard(Layout.Alignment align) {
            super(android.text.Layout.Alignment.valueOf(align.name()));
        }
    }
}
