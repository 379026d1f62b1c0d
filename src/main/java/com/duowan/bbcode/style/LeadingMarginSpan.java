package com.duowan.bbcode.style;

/**
 * Indents every line of a paragraph by the same margin.
 */
public interface LeadingMarginSpan extends android.text.style.LeadingMarginSpan {

    class Standard extends android.text.style.LeadingMarginSpan.Standard implements LeadingMarginSpan {
        public Standard(int every) {
            super(every);
        }
    }
}
