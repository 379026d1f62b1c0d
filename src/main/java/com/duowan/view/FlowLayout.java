/*
 * Measures every visible child with its margins, then runs the same row walk twice: in onMeasure
 * to find the size the rows need, and in onLayout to place each child. A row breaks only when it
 * already holds a child and the next would pass the right padding, so a child wider than the row
 * gets a row of its own. The layout params overrides give every child MarginLayoutParams, which
 * the walk casts to.
 */
package com.duowan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Children keep their margins.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // Without a width limit every child fits on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int[] size = placeChildren(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The laid-out width feeds the same walk, so rows come out as they were measured.
        placeChildren(r - l, true);
    }

    /**
     * Walks the rows; with layout true it also places each child. Returns the width and height
     * used, padding included.
     */
    private int[] placeChildren(int maxWidth, boolean layout) {
        int right = maxWidth - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With no padding and maxWidth 300, children 120 wide end at 120 and 240. The third
            // would end at 360, so it starts a new row at x 0, below the tallest child of the
            // first row.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            // x starts at the left padding, so width already counts it; the right padding is added
            // at the end.
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Height is the top of the last row plus its tallest child, with padding above and below.
        return new int[]{width + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
