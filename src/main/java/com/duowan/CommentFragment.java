/*
 * Shows one comment and its replies in a list, with a reply box in the list footer. onAttach reads
 * the article URL, comment id, session id, content key and flag from the arguments; loadData
 * requests the replies, and the GetCommentReplyEvent handler lists the parent comment first and
 * the replies after it. Tapping a row reaches the listener through CommentItemView, which records
 * the reply target and opens the keyboard; sending calls ApiClient.reply, and ReplyEvent inserts
 * the new comment at position 1. ZanEvent updates the vote count of the matching row, and a layout
 * listener tracks the keyboard to show or hide the overlay.
 */
package com.duowan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.Comment;
import com.duowan.api.event.GetCommentReplyEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.widget.AppToast;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginStatus;

import java.util.ArrayList;

/**
 * 注意配合CommentItemView来进行数据的返回
 */

public class CommentFragment extends RecyclerViewFragment {

    // 文章地址
    public static final String ARTICLE_URL = "article_url";
    // 帖子评论id
    public static final String COMMENT_ID = "comment_id";
    // session_id用于评论
    public static final String SESSION_ID = "session_id";
    // content_key用于评论
    public static final String CONTENT_KEY = "content_key";
    // flag用于评论
    public static final String FLAG_ID = "flag_id";
    private String mArticleUrl;
    private String mCommentId;
    private String mSessionId;
    private String mContentKey;
    private String mFlagId;

    /**
     * Reply target chosen by tapping a row; null means the reply goes to the top comment. Set by
     * the listener and cleared by resetView.
     */
    private Comment mReplyComment;
    private TextView mSendComment;
    /**
     * Recomputed on every global layout from the visible window height; a change from true to
     * false resets the reply box.
     */
    private boolean isKeyboardShowed;
    private EditText mCommentEditText;
    private View mCommentBox;
    /**
     * Shown while a reply request is pending and dismissed, then nulled, when ReplyEvent arrives.
     */
    private ProgressDialogFragment mDialogFragment;

    public CommentFragment() {
    }

    public static CommentFragment newInstance(Bundle args) {
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments every id stays null and is passed to ApiClient as null.
        if (getArguments() != null) {
            mCommentId = getArguments().getString(COMMENT_ID);
            mArticleUrl = getArguments().getString(ARTICLE_URL);
            mSessionId = getArguments().getString(SESSION_ID);
            mContentKey = getArguments().getString(CONTENT_KEY);
            mFlagId = getArguments().getString(FLAG_ID);
        }
    }

    @Override
    public void createFooterView() {
        // The layout listener in onViewCreated reads mCommentBox, so this must have run before the
        // first layout pass.
        super.createFooterView();
        mFooterView.setVisibility(View.VISIBLE);
        //加入
        LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_box, mFooterView, true);
        mCommentBox = mFooterView.findViewById(R.id.comment_box_layout);
        mSendComment = (TextView) mFooterView.findViewById(R.id.comment_box_send);
        // mCommentEditText is assigned below, but the click can only happen after this method
        // returns, so it is set by then.
        mSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment(mCommentEditText.getText().toString());
            }
        });
        mCommentEditText = (EditText) mFooterView.findViewById(R.id.comment_box_edit);
        mCommentEditText.setHintTextColor(getResources().getColor(R.color.comment_box_hint_color));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //遮罩。
        mOverlayView.setBackgroundResource(R.color.popup_mask);
        mOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetView();
            }
        });
        //遮罩的显示和隐藏。
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Worked example: root height 1920 and visible frame 0..1000 give a difference of
                // 920, more than 1920 / 4 = 480, so the keyboard counts as shown; a frame of
                // 0..1850 gives 70 and counts as hidden.
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = mCommentBox.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean old = isKeyboardShowed;
                isKeyboardShowed = heightDifference > screenHeight / 4;
                //软键盘刚刚收起，此时需要重置输入框
                if (!isKeyboardShowed && old) {
                    resetView();
                }
                mOverlayView.setVisibility(isKeyboardShowed ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new CommentListAdapter();
    }

    /**
     * pageIndex is ignored: one request returns the whole thread, and results are always reported
     * as page 1 of 1.
     */
    @Override
    public void loadData(int pageIndex, boolean loadHeader) {
        ApiClient.getReplyList(mArticleUrl, mCommentId, mFlagId, loadHeader);
    }

    /**
     * 评论对应的评论
     */
    private void comment(String content) {
        // A logged-out user is sent to login and the box is not reset, so the draft stays.
        if (!LoginStatus.getLoginUser().isLogin()) {
            LoginActivity.start(getActivity());
        } else {
            // Empty text sends nothing but still falls through to resetView.
            if (!TextUtils.isEmpty(content)) {
                mDialogFragment = ProgressDialogFragment.newInstance();
                mDialogFragment.showDialog(getActivity());
                //回复帖子
                if (mReplyComment == null) {
                    // With no target the top comment is both the comment and its parent; otherwise
                    // the tapped comment's own id and parent id are sent.
                    ApiClient.reply(mArticleUrl, mCommentId, mCommentId, mSessionId, mContentKey, content);
                } else {//回复评论
                    ApiClient.reply(mArticleUrl, mReplyComment.comment_id, mReplyComment.comment_parent_id, mSessionId, mContentKey, content);
                }
            }
            //发送完无论逻辑成功与否，都需要重置输入框
            resetView();
        }

    }

    /**
     * Clears the target, the draft and the keyboard, so the next send goes to the top comment
     * again.
     */
    private void resetView() {
        mReplyComment = null;
        mCommentEditText.setText(null);
        hideSoftInput();
    }

    public void onEventMainThread(GetCommentReplyEvent event) {
        if (getActivity() == null) return;
        if (event.isSuccess()) {
            GetCommentReplyEvent.ReplyData data = event.rsp.data;
            ArrayList<Comment> dataList = new ArrayList<>();
            // The parent is always at index 0, which the adapter draws as the top comment
            // (changeLayout(false)).
            dataList.add(data.parent);
            if (data.reply != null && data.reply.size() > 0) {
                dataList.addAll(data.reply);
            }
            onDataLoaded(true, dataList, false, 1, 1);
        } else {
            // On failure the footer is hidden, so no reply box is offered for a thread that did
            // not load.
            mFooterView.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }
    }

    /**
     * 回复的回调 如果成功，直接将返回的评论结构体放到第一重评论当中去
     */
    public void onEventMainThread(ReplyEvent event) {
        if (getActivity() == null) return;
        //隐藏掉进度条
        if (mDialogFragment != null) {
            mDialogFragment.dismissAllowingStateLoss();
            mDialogFragment = null;
        }
        if (!event.isSuccess()) {
            AppToast.makeText(getActivity(), event.rsp != null ? event.rsp.msg : "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            // The row is built locally from the response rather than by reloading the list.
            Comment comment = new Comment();
            comment.comment_id = event.rsp.data.cid;
            comment.comment_parent_id = mCommentId;
            comment.contents = event.rsp.data.content;
            // Stored in seconds because CommentItemView multiplies created by 1000 before
            // formatting.
            comment.created = System.currentTimeMillis() / 1000;
            comment.username = event.rsp.data.username;
            //使用当前登录用户的头像，加上时间参数避免缓存
            comment.user_img_center = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
            // Index 1 is just below the parent, so the newest reply shows first whichever comment
            // was the target.
            mAdapter.insertItem(1, comment);
            AppToast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ZanEvent event) {
        if (getActivity() == null) return;
        if (!event.isSuccess()) {
            AppToast.makeText(getActivity(), event.rsp != null ? event.rsp.msg : "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            finishZan(event.req.mCommentId, event.rsp.data);
        }
    }

    /**
     * 评论点赞完成，找到对应的点赞的评论并且直接设置回去
     */
    public void finishZan(String commentId, int offset) {
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            Comment comment = (Comment) mAdapter.getItem(i);
            // Ids are compared case-insensitively, and only the first match is updated.
            if (comment != null && commentId.equalsIgnoreCase(comment.comment_id)) {
                comment.vote += offset;
                comment.is_zan = offset;
                //如果小于0的情况下直接设置为0
                if (comment.vote < 0) {
                    comment.vote = 0;
                }
                // setItem rebinds the row, and rebinding re-enables the vote button that
                // CommentItemView disabled on tap.
                mAdapter.setItem(i, comment);
                break;
            }
        }
    }

    class CommentListAdapter extends RecyclerViewAdapter<Comment, CommentListViewHolder> {

        public CommentListAdapter() {
            super(R.layout.item_view_reply_list, CommentListViewHolder.class);
        }

        @Override
        public void populateViewHolder(CommentListViewHolder viewHolder, Comment model, int position) {
            // Positions after 0 are replies and get the indented padding.
            viewHolder.mCommentItemView.changeLayout(position > 0);
            viewHolder.mCommentItemView.setData(model, mArticleUrl, mSessionId, mContentKey, mFlagId, listener);
        }
    }

    public static class CommentListViewHolder extends RecyclerView.ViewHolder {
        CommentItemView mCommentItemView;

        public CommentListViewHolder(View itemView) {
            super(itemView);
            mCommentItemView = (CommentItemView) itemView.findViewById(R.id.comment_item_view);
        }
    }

    /**
     * 软键盘显示
     */
    private void showSoftInput() {
        // Nothing happens unless some view holds focus, since the window token comes from the
        // focused view.
        Activity activity = (Activity) getContext();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            im.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            // toggleSoftInput would close a keyboard already on screen, which is why the listener
            // calls this only when isKeyboardShowed is false.
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 软键盘隐藏
     */
    private void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Passed to every row; a tap sets the reply target and focuses the box, or sends a logged-out
     * user to login.
     */
    private CommentItemView.OnReplyListener listener = new CommentItemView.OnReplyListener() {
        @Override
        public void onReply(Comment comment) {
            if (!LoginStatus.getLoginUser().isLogin()) {
                LoginActivity.start(getActivity());
            } else {
                mReplyComment = comment;
                mFooterView.setVisibility(View.VISIBLE);
                mCommentBox.setVisibility(View.VISIBLE);
                mCommentBox.requestFocus();
                //软键盘没出现就显示软件盘
                if (!isKeyboardShowed) {
                    showSoftInput();
                }
            }
        }
    };
}
