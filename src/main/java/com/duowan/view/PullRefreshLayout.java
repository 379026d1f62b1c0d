/*
 * Stacks a header and one content view. The content is laid out mOffset below the top padding and
 * the header right above it, so at offset 0 the header is out of view. Touches are intercepted
 * only when the content cannot scroll up. trackDrag uses the touch slop to decide when a downward
 * pull starts, and onTouchEvent follows it and, on release, either refreshes or springs back. The
 * header's measured height is the threshold, and every offset change goes through moveTo, which
 * relayouts and reports to the change listener.
 */
package com.duowan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container: a header above one content view. Pulling the content down while it
 * is at its top reveals the header; releasing past the header's height starts a refresh.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnChangeListener {
        void onChange(boolean refreshing, boolean isBeingDragged, int offset, int threshold);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mHeader;
    private OnChangeListener mOnChangeListener;
    private OnRefreshListener mOnRefreshListener;
    /**
     * While true, touches are ignored and the header stays fully shown until setRefreshing(false).
     */
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private int mOffset;
    private float mDownY;
    private final int mTouchSlop;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the header without calling the refresh listener.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Refreshing parks the offset at the header's height so the whole header shows.
        moveTo(refreshing ? getThreshold() : 0);
    }

    private int getThreshold() {
        // Zero without a header, so any pull past 0 is enough to refresh.
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    private void moveTo(int offset) {
        mOffset = offset;
        requestLayout();
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange(mRefreshing, mBeingDragged, mOffset, getThreshold());
        }
    }

    /**
     * The first child that is not the header; any further children are laid out but never checked
     * for scrolling.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets the full inner width. The header is measured at its natural height,
            // which becomes the threshold, and the content fills the inner height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), child == mHeader
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = child == mHeader ? top - child.getMeasuredHeight() : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        // While the content can still scroll up the gesture stays with it, so a pull only starts
        // from the content's top.
        if (!isEnabled() || mRefreshing || content == null || content.canScrollVertically(-1)) {
            return false;
        }
        trackDrag(ev);
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        int action = ev.getActionMasked();
        // Handled before trackDrag, whose default branch would clear mBeingDragged and skip this
        // decision. With a 120 px header, releasing at offset 130 starts a refresh, while 100
        // springs back to 0.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mBeingDragged) {
            mBeingDragged = false;
            if (mOffset > getThreshold()) {
                setRefreshing(true);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            } else {
                moveTo(0);
            }
            return true;
        }
        trackDrag(ev);
        // A finger 250 px below the down point gives offset 125; a finger above it gives 0.
        if (mBeingDragged) {
            // Half the finger's travel, so the header follows with some resistance.
            moveTo(Math.max(0, (int) (ev.getY() - mDownY) / 2));
        }
        // True keeps the rest of the gesture, up to the release, coming here.
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Down sets the reference point. Only a move more than the slop below it starts a
                // drag; an upward move never does.
                if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            default:
                // Up, cancel and other pointer actions end the drag.
                mBeingDragged = false;
                break;
        }
    }
}
