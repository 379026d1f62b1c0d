/*
 * Shows one news comment as a list row: an optional section header, the comment in a
 * CommentItemView, up to three inline replies, and a link to the remaining replies. setData
 * rebuilds every part on each call, so a reused row shows no leftovers from its previous comment.
 * The flag id taken from the replies is handed to the main comment, to each reply, and to
 * CommentActivity.
 */
package com.duowan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.Comment;

import java.util.ArrayList;

public class NewsDetailCommentItemView extends LinearLayout {

    private View mSectionView;
    private TextView mSectionTitleView;
    private TextView mCommentCountView;
    private CommentItemView mCommentItemView;
    private LinearLayout mRepliesView;
    private View mAllReplyView;
    private TextView mAllReplyTextView;

    public NewsDetailCommentItemView(Context context) {
        this(context, null);
    }

    public NewsDetailCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsDetailCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stacks children vertically at full width with wrapped height. The layout is then
        // inflated with attachToRoot true, so its views become children of this view.
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.item_news_comment, this, true);
        initView();
    }

    private void initView() {
        mSectionView = findViewById(R.id.section_view);
        mSectionTitleView = (TextView) findViewById(R.id.news_comment_header);
        mCommentCountView = (TextView) findViewById(R.id.news_comment_sum);

        mCommentItemView = (CommentItemView) findViewById(R.id.comment_item_view);
        mRepliesView = (LinearLayout) findViewById(R.id.comment_replies);
        mAllReplyView = findViewById(R.id.news_all_reply);
        mAllReplyTextView = (TextView) findViewById(R.id.news_all_reply_text);
    }

    public void setData(final Comment comment, final String articleUrl, final String sessionId,
                        final String contentKey, boolean showHeader, int commentCount,
                        final CommentItemView.OnReplyListener listener) {
        // A null comment hides the whole row, header included.
        if (comment == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // A positive commentCount gives the "newest" title with the count shown. Zero or less
        // gives the "hottest" title with the count hidden.
        if (showHeader) {
            mSectionView.setVisibility(VISIBLE);
            if (commentCount > 0) {
                mSectionTitleView.setText(R.string.newest_comment);
                mCommentCountView.setVisibility(View.VISIBLE);
                mCommentCountView.setText(String.valueOf(commentCount));
            } else {
                mSectionTitleView.setText(R.string.hottest_comment);
                mCommentCountView.setVisibility(View.GONE);
            }
        } else {
            mSectionView.setVisibility(GONE);
        }

        // Drops the reply views added by the previous bind before new ones are added.
        mRepliesView.removeAllViews();

        final String flagId;
        ArrayList<Comment> replies = comment.reply;
        // flagId is the comment_id of the last reply in the list, or "0" when there are no
        // replies.
        if (replies != null && replies.size() > 0) {
            flagId = replies.get(replies.size() - 1).comment_id;
        } else {
            flagId = "0";
        }
        mCommentItemView.setData(comment, articleUrl, sessionId, contentKey,
                flagId, listener);

        if (replies != null && replies.size() > 0) {
            mRepliesView.setVisibility(View.VISIBLE);
            int count = 0;
            // At most three replies are shown inline; for example, five replies produce three
            // child views.
            if (replies.size() > 3) {
                count = 3;
            } else {
                count = replies.size();
            }
            for (int i = 0; i < count; i++) {
                CommentItemView child = new CommentItemView(getContext());
                child.setData(replies.get(i), articleUrl, sessionId, contentKey, flagId, listener);
                mRepliesView.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            // Uses the server's comment_reply_total rather than the list size. A total of 8 shows
            // 5 remaining; the listener is cleared otherwise so a reused row keeps no old target.
            if (comment.comment_reply_total > 3) {
                mAllReplyView.setVisibility(View.VISIBLE);
                mAllReplyTextView.setText(getResources().getString(R.string.news_comment_check_remain,
                        comment.comment_reply_total - 3));

                mAllReplyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentActivity.start(getContext(), comment.comment_id, articleUrl, sessionId,
                                contentKey, flagId);
                    }
                });
            } else {
                mAllReplyView.setVisibility(View.GONE);
                mAllReplyView.setOnClickListener(null);
            }
        } else {
            mAllReplyView.setVisibility(View.GONE);
            mRepliesView.setVisibility(GONE);
        }
    }
}
