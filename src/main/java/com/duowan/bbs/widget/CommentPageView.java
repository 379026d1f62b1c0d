/*
 * Shows pages 1 to totalPage as a horizontally scrolling row of inflated number views. setPage
 * rebuilds the row and selects the given page. Each number's click handler updates curPage itself,
 * calls selectCurrentPage to move the selected state and the scroll, then tells the listener.
 * curPage is 1-based while children are 0-based, so page n is child n - 1.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * Page picker of the thread reply bar: a row of page numbers, the current one marked. Tapping a
 * number reports it, and whether it differs from the current page.
 */
public class CommentPageView extends HorizontalScrollView {

    /**
     * The scroll view's only direct child; holds one number view per page, in page order.
     */
    private LinearLayout pagesLayout;
    private int curPage = 1;
    private int totalPage = 1;
    private OnSelectPageListener onSelectPageListener;

    public CommentPageView(Context context) {
        this(context, null);
    }

    public CommentPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagesLayout = new LinearLayout(context);
        addView(pagesLayout);
    }

    public void setOnSelectPageListener(OnSelectPageListener onSelectPageListener) {
        this.onSelectPageListener = onSelectPageListener;
    }

    public void setPage(int curPage, int totalPage) {
        this.curPage = curPage;
        this.totalPage = totalPage;
        pagesLayout.removeAllViews();
        for (int page = 1; page <= totalPage; page++) {
            // Inflating against pagesLayout without attaching gives the item LinearLayout params;
            // it is added once its text and listener are set.
            TextView pageView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.comment_page_item, pagesLayout, false);
            pageView.setText(String.valueOf(page));
            // Copied into a final local so each listener keeps its own page number.
            final int selectedPage = page;
            pageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compared before curPage is overwritten, so tapping the page already selected
                    // reports false but still reaches the listener.
                    boolean isChanged = selectedPage != CommentPageView.this.curPage;
                    CommentPageView.this.curPage = selectedPage;
                    selectCurrentPage();
                    if (onSelectPageListener != null) {
                        onSelectPageListener.onSelected(selectedPage, isChanged);
                    }
                }
            });
            pagesLayout.addView(pageView);
        }
        selectCurrentPage();
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * Marks the current page and scrolls it into view.
     */
    public void selectCurrentPage() {
        for (int i = 0; i < pagesLayout.getChildCount(); i++) {
            pagesLayout.getChildAt(i).setSelected(i + 1 == curPage);
        }
        // Null when curPage is outside 1..child count, for example after setPage with totalPage 0;
        // then nothing is selected and nothing scrolls.
        final View current = pagesLayout.getChildAt(curPage - 1);
        if (current != null) {
            // Posted so the scroll runs after the pending layout, when getLeft holds the view's
            // real position.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(current.getLeft(), 0);
                }
            });
        }
    }

    public interface OnSelectPageListener {
        void onSelected(int page, boolean isChanged);
    }
}
