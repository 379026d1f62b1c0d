/*
 * Reserves space in laid-out text for an image at a URL and records where that space is drawn. The
 * draw size comes from adjustBounds, fed either by a size remembered per URL in a static LRU cache
 * of up to 256 entries shared by every instance, or by the default size. setSize feeds in the real
 * size later and reports whether the draw size changed. getSize hands the draw size to the layout,
 * and draw paints nothing but updates a bounds rectangle and a changed flag that
 * clearBoundsChanged reads and resets.
 */
package com.duowan.bbcode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.text.style.ReplacementSpan;
import android.util.Log;

class NetworkImageSpan extends ReplacementSpan {
    private final String mUrl;
    private final int mMaxSize;
    private final int mScaleSize;
    private final int mDefaultWidth;
    private final int mDefaultHeight;
    private final boolean mAutoResize;

    private int mDrawWidth;
    private int mDrawHeight;

    private boolean mDrawOverlay;

    /**
     * Keyed by URL, so a new span for a URL already sized by setSize starts at its remembered
     * size.
     */
    private static LruCache<String, Point> sSizeCache = new LruCache<String, Point>(256);

    private Rect mBounds = new Rect();
    private boolean mBoundsChanged;

    public NetworkImageSpan(String url, int maxSize, int scaleSize, int defaultWidth, int defaultHeight, boolean autoResize) {
        this(url, maxSize, scaleSize, defaultWidth, defaultHeight, autoResize, false);
    }

    public NetworkImageSpan(String url, int maxSize, int scaleSize, int defaultWidth, int defaultHeight, boolean autoResize, boolean drawOverlay) {
        Log.v("BBCodeUtils", this + " maxSize=" + maxSize + " defaultSize=" + defaultWidth + "x" + defaultHeight + " autoResize=" + autoResize + " " + url);
        mUrl = url;
        mMaxSize = maxSize;
        mScaleSize = scaleSize;
        mDefaultWidth = defaultWidth;
        mDefaultHeight = defaultHeight;
        mAutoResize = autoResize;
        mDrawOverlay = drawOverlay;
        // The cached size is used only when auto-resize is on; otherwise the defaults apply even
        // if the URL is cached.
        Point size = sSizeCache.get(url);
        if (size != null && mAutoResize) {
            adjustBounds(size.x, size.y);
        } else {
            adjustBounds(defaultWidth, defaultHeight);
        }
    }

    /**
     * With auto-resize off the defaults are recomputed and nothing is cached, so the result
     * matches the constructor's and this returns false.
     */
    public boolean setSize(int drawWidth, int drawHeight) {
        int oldDrawWidth = mDrawWidth;
        int oldDrawHeight = mDrawHeight;
        if (mAutoResize) {
            sSizeCache.put(mUrl, new Point(drawWidth, drawHeight));
            adjustBounds(drawWidth, drawHeight);
        } else {
            adjustBounds(mDefaultWidth, mDefaultHeight);
        }
        return oldDrawWidth != mDrawWidth || oldDrawHeight != mDrawHeight;
    }

    public String getUrl() {
        return mUrl;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public boolean getDrawOverlay() {
        return mDrawOverlay;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Only the ascent is raised, so the image stands on the baseline and the line's
            // descent is left as it was.
            fm.ascent = -mDrawHeight;
            fm.top = fm.ascent;
        }
        return mDrawWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int newLeft = (int) x;
        int newTop = y - mDrawHeight;
        int newRight = newLeft + mDrawWidth;
        int newBottom = newTop + mDrawHeight;
        // The flag is OR-ed in so that a move stays recorded across several draws until
        // clearBoundsChanged is called.
        mBoundsChanged |= (newLeft != mBounds.left || newTop != mBounds.top || newRight != mBounds.right || newBottom != mBounds.bottom);
        mBounds.left = newLeft;
        mBounds.top = newTop;
        mBounds.right = newRight;
        mBounds.bottom = newBottom;
    }

    public boolean clearBoundsChanged() {
        boolean changed = mBoundsChanged;
        mBoundsChanged = false;
        return changed;
    }

    /**
     * Widths at or above the scale size are first scaled to the max size; then anything wider than
     * max or taller than twice max is scaled by its longer side, using integer division. With max
     * 300 and scale size 200, 400x100 gives 300x75, and 100x1000 gives 30x300.
     */
    private void adjustBounds(int drawWidth, int drawHeight) {
        int scaleWidth = drawWidth;
        int scaleHeight = drawHeight;
        if (scaleWidth >= mScaleSize) {
            scaleHeight = mMaxSize * scaleHeight / scaleWidth;
            scaleWidth = mMaxSize;
        }
        if (scaleWidth > mMaxSize || scaleHeight > mMaxSize * 2) {
            if (scaleWidth > scaleHeight) {
                scaleHeight = mMaxSize * scaleHeight / scaleWidth;
                scaleWidth = mMaxSize;
            } else {
                scaleWidth = mMaxSize * scaleWidth / scaleHeight;
                scaleHeight = mMaxSize;
            }
        }
        mDrawWidth = scaleWidth;
        mDrawHeight = scaleHeight;
    }

}
