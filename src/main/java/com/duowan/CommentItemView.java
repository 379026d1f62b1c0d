/*
 * Renders one comment row: avatar, nickname, text, time and vote count, bound from a Comment by
 * setData. CommentFragment's adapter calls changeLayout for the indentation and then setData for
 * each position, passing its OnReplyListener. Tapping the row calls onReply with the bound
 * comment, and tapping the vote count sends ApiClient.zan and disables the button until the row is
 * bound again.
 */
package com.duowan;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.Comment;
import com.duowan.bbs.util.DateTimeUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class CommentItemView extends LinearLayout {


    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Starts with the same padding that changeLayout(false) applies to a top comment.
        setPadding(getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                getResources().getDimensionPixelSize(R.dimen.comment_padding2),
                0);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_comment, this, true);
        initView();
    }

    private SimpleDraweeView mCommentAvatar;
    private TextView mCommentContent;
    private TextView mCommentNickname;
    private TextView mCommentTime;
    private TextView mCommentZanNum;
    private View mAllContentView;

    private void initView() {
        mCommentAvatar = (SimpleDraweeView) findViewById(R.id.news_comment_avatar);
        mCommentNickname = (TextView) findViewById(R.id.news_comment_nickname);
        mCommentContent = (TextView) findViewById(R.id.news_comment_content);
        mCommentTime = (TextView) findViewById(R.id.news_comment_time);
        mCommentZanNum = (TextView) findViewById(R.id.news_comment_zan_num);
        mAllContentView = findViewById(R.id.news_comment_all_content);
        //空的监听器，拦截内容区域的点击，不触发整个条目的回复事件
        mAllContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setData(final Comment comment, final String articleUrl, final String sessionId, final String key, final String flagId, final OnReplyListener listener) {
        // A null comment hides the row instead of showing stale data from a recycled view.
        if (comment == null) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReply(comment);
                }
            });
        }
        mCommentContent.setText(comment.contents);
        mCommentNickname.setText(comment.username);
        mCommentZanNum.setText(String.valueOf(comment.vote));
        mCommentAvatar.setImageURI(comment.user_img_center);
        //评论时需要添加毫秒变成13位的时间戳。
        mCommentTime.setText(DateTimeUtil.formatThreadTime(comment.created * 1000L));

        // Only is_zan == 1 draws the count as selected; 0, -1 and any other value draw it
        // unselected.
        if (comment.is_zan == 1) {
            mCommentZanNum.setSelected(true);
        } else {
            mCommentZanNum.setSelected(false);
        }
        // Re-enabled on every bind because a tap disabled it; CommentFragment.finishZan rebinds
        // the row after a vote succeeds.
        mCommentZanNum.setEnabled(true);
        mCommentZanNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String parentCommentId = comment.comment_parent_id;
                // An empty parent id or "0" marks a top-level comment, so its own id is sent as
                // the parent: comment "42" with parent "0" sends 42 for both.
                if (TextUtils.isEmpty(parentCommentId) || parentCommentId.equals("0")) {
                    parentCommentId = comment.comment_id;
                }
                // Disabled until the next bind so repeated taps do not send repeated votes.
                mCommentZanNum.setEnabled(false);
                ApiClient.zan(articleUrl, sessionId, comment.comment_id, parentCommentId, flagId);
            }
        });
    }

    public interface OnReplyListener {
        void onReply(Comment comment);
    }

    /**
     * Replies use comment_padding on the left instead of comment_padding1; the top, right and
     * bottom padding stay the same.
     */
    public void changeLayout(boolean isChild) {
        if (isChild) {
            setPadding(getResources().getDimensionPixelSize(R.dimen.comment_padding),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding2),
                    0);
        } else {
            setPadding(getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding1),
                    getResources().getDimensionPixelSize(R.dimen.comment_padding2),
                    0);
        }
    }
}
