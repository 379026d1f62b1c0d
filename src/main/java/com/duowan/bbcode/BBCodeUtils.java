/*
 * Supports forum markup text: formatText tidies whitespace, and UrlSpan makes a text range
 * clickable, passing its URL to a listener that may also take long clicks.
 */
package com.duowan.bbcode;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class BBCodeUtils {

    // Collapses runs of spaces, ideographic spaces and object replacement characters,
    // trims the text, strips spaces around line breaks and limits consecutive blank lines.
    public static String formatText(String text) {
        // Spaces around breaks are stripped before newlines are counted, so "a   \n\n\n b" becomes
        // "a\n\n\nb" and then "a\n\nb".
        return text.replaceAll("[ 　￼]+", " ")
                .replaceAll("^\\s+|\\s+$", "")
                .replaceAll(" *\n *", "\n")
                .replaceAll("\n{3,}", "\n\n");
    }

    public interface OnUrlClickListener {
        void onClick(String url);
    }

    public interface OnUrlClickListener2 extends OnUrlClickListener {
        void onLongClick(String url);
    }

    public static class Attachment {
        public String id;
        public String url;
        public int width;
        public int height;
    }

    public static class UrlSpan extends ClickableSpan {
        private final String mUrl;
        private final OnUrlClickListener mOnUrlClickListener;

        public UrlSpan(String url, OnUrlClickListener onUrlClickListener) {
            mUrl = url;
            mOnUrlClickListener = onUrlClickListener;
        }

        public String getUrl() {
            return mUrl;
        }

        @Override
        public void onClick(View widget) {
            // With no listener, a click does nothing.
            if (mOnUrlClickListener != null) {
                mOnUrlClickListener.onClick(mUrl);
            }
        }

        public void onLongClick(View widget) {
            // Only listeners that implement OnUrlClickListener2 receive long clicks; a plain
            // OnUrlClickListener never sees them.
            if (mOnUrlClickListener != null && mOnUrlClickListener instanceof OnUrlClickListener2) {
                ((OnUrlClickListener2) mOnUrlClickListener).onLongClick(mUrl);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because only the color is set and super is not called, the link is drawn in the link
            // color without the default underline.
            ds.setColor(ds.linkColor);
        }
    }


}
