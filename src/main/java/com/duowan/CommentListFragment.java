/*
 * Shows an article's comments in a list, hot comments first and then regular ones, with a footer
 * bar for going back, writing a comment and jumping to the comments. loadData asks ApiClient for a
 * page, and the results come back through the onEventMainThread handlers, which drop any event
 * whose request URL differs from mArticleUrl. The info block of a loaded page supplies the session
 * id and content key that later comment and reply requests and every item view reuse. Sending
 * posts a new comment, or a reply when the item listener has set mReplyComment, and ReplyEvent
 * then inserts the result locally without reloading. A global layout listener tracks the soft
 * keyboard to show the overlay and restore the bar.
 */
package com.duowan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.ReplyEvent;
import com.duowan.api.event.ZanEvent;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.widget.AppToast;
import com.duowan.login.LoginActivity;
import com.duowan.login.LoginStatus;
import com.duowan.view.LoadDataStateView;

import java.util.ArrayList;

public class CommentListFragment extends RecyclerViewFragment implements View.OnClickListener {
    /**
     * Argument keys read both in onAttach and in onNewIntent.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ARTICLE_URL = "article_url";

    /**
     * mSessionId and mContentKey are only assigned from a GetCommentEvent's info block, and are
     * passed unchanged to the comment and reply calls and to each item view.
     */
    public String mSessionId;         // 当次会话id
    public String mId;            // 文章id
    public String mArticleUrl;        // 文章url
    public String mContentKey;        // 文章key

    /**
     * When non-null, comment() sends a reply to this comment instead of a new top-level comment;
     * the reply listener sets it and resetView clears it.
     */
    public Comment mReplyComment;    // 回复的评论

    public int mCommentCount;            // 评论总条数(不含子评论)
    /**
     * The size of the hot list from the last response that carried one; it is the adapter position
     * where regular comments start and the offset used when inserting a new comment.
     */
    public int mHotCommentCount;            // 热评总条数(不含子评论)
    public int mTotalCommentCount;            // 评论总条数(含子评论)

    public static CommentListFragment newInstance(Bundle args) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only replaces the id and URL and does not reload anything itself; after this, events for the
     * old URL fail the URL check and are ignored.
     */
    public void onNewIntent(Bundle args) {
        if (args != null) {
            mId = args.getString(EXTRA_ID);
            mArticleUrl = args.getString(EXTRA_ARTICLE_URL);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A null arguments bundle leaves mId and mArticleUrl unchanged.
        if (getArguments() != null) {
            mId = getArguments().getString(EXTRA_ID);
            mArticleUrl = getArguments().getString(EXTRA_ARTICLE_URL);
        }
    }

    @Override
    public void createFooterView() {
        super.createFooterView();
        mFooterView.setVisibility(View.VISIBLE);

        LayoutInflater.from(getActivity()).inflate(R.layout.activity_news_detail, mFooterView, true);
        mBarLayout = mFooterView.findViewById(R.id.news_comment_footer_fl);
        mBarLayout.setBackgroundResource(R.color.comment_bar_background);
        mBarLayout.setVisibility(mShowCommentBar ? View.VISIBLE : View.GONE);

        mCommentBox = mFooterView.findViewById(R.id.comment_box_layout);
        mFooterView.findViewById(R.id.news_comment_back).setOnClickListener(this);
        mFooterView.findViewById(R.id.news_comment_share).setOnClickListener(this);
        mFooterView.findViewById(R.id.news_comment_edit).setOnClickListener(this);

        mCommentPost = (TextView) mFooterView.findViewById(R.id.news_comment_total);
        mCommentPost.setOnClickListener(this);

        mSendComment = (TextView) mFooterView.findViewById(R.id.comment_box_send);
        mSendComment.setOnClickListener(this);

        mCommentEditText = (EditText) mFooterView.findViewById(R.id.comment_box_edit);
        mCommentEditText.setHintTextColor(getResources().getColor(R.color.comment_box_hint_color));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the dim overlay shown behind an open keyboard closes the box through resetView.
        mOverlayView.setBackgroundResource(R.color.popup_mask);
        mOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetView();
            }
        });

        // 监听键盘弹出关闭
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the visible frame is more than a quarter of
                // the root height shorter than the root. Example: root 1920 and visible frame 1000
                // tall gives 920 > 480, so shown; a visible frame of 1800 gives 120, so hidden.
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = mCommentBox.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean old = isKeyboardShowed;
                isKeyboardShowed = heightDifference > screenHeight / 4;
                // Only the change from shown to hidden resets the view, so closing the keyboard by
                // any means clears the reply target and brings the bar back.
                if (!isKeyboardShowed && old) {
                    resetView();
                }
                mOverlayView.setVisibility(isKeyboardShowed ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_comment_back:
                getActivity().onBackPressed();
                break;
            case R.id.news_comment_share:
                share();
                break;
            case R.id.news_comment_edit:
                // Writing needs a logged-in user; otherwise the bar is swapped for the focused box
                // and the keyboard opened.
                if (!LoginStatus.getLoginUser().isLogin()) {
                    LoginActivity.start(getActivity());
                } else {
                    mBarLayout.setVisibility(View.GONE);
                    mCommentBox.setVisibility(View.VISIBLE);
                    mCommentBox.requestFocus();
                    showSoftInput();
                }
                break;
            case R.id.news_comment_total:
                commentList();
                break;
            case R.id.comment_box_send:
                // The raw text is passed on; comment() sends nothing for empty text but still
                // resets the view.
                comment(mCommentEditText.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        // A new adapter is made on each call and kept in mAdapter, which every event handler below
        // reads.
        mAdapter = new CommentListAdapter();
        return mAdapter;
    }

    @Override
    public void loadData(int page, boolean cacheOnly) {
        // The response arrives later as a GetCommentEvent, handled below.
        ApiClient.getCommentList(mId, mArticleUrl, page, null, cacheOnly);
    }

    private boolean mShowCommentBar;

    /**
     * Dereferences mBarLayout, so it needs createFooterView to have run first.
     */
    public void setShowCommentBar(boolean show) {
        mShowCommentBar = show;
        mBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 页码
    public int getReqPage(GetCommentEvent event) {
        // The requested page is handed to onDataLoaded so the result is matched to the page that
        // asked for it.
        return event.req.pageIndex;
    }

    public void onEventMainThread(GetCommentEvent event) {
        // Hot comments are appended before regular ones, and each is cloned before it is added.
        // hasMore is true and nextPage is one past the requested page only when the regular list
        // is non-empty. Example: page 2 with 20 comments gives hasMore true and nextPage 3; an
        // empty page 2 gives hasMore false and nextPage 2.
        if (getActivity() == null || !event.req.mArticleUrl.equals(mArticleUrl)) return;

        final int reqPage = getReqPage(event);

        if (event.isSuccess()) {
            final ArrayList<Object> dataList = new ArrayList<>();
            boolean hasMore = false;
            int nextPage = event.req.pageIndex;

            if (event.rsp.data != null) {
                mFooterView.setVisibility(View.VISIBLE);
                if (event.rsp.data.info != null) {
                    mContentKey = event.rsp.data.info.content_key;
                    mSessionId = event.rsp.data.info.PHPSESSIONID;
                    mTotalCommentCount = event.rsp.data.info.total_num;
                    mCommentCount = event.rsp.data.info.com_num;
                    updateCommentCount();
                }

                if (event.rsp.data.hot != null) {
                    // Any page whose response carries a hot list overwrites this count and adds
                    // those hot comments again.
                    mHotCommentCount = event.rsp.data.hot.size();

                    for (Comment hotComment : event.rsp.data.hot) {
                        dataList.add(hotComment.clone());
                    }
                }

                if (event.rsp.data.comment != null && event.rsp.data.comment.size() > 0) {
                    for (Comment comment : event.rsp.data.comment) {
                        dataList.add(comment.clone());
                    }
                    hasMore = true;
                    nextPage++;
                }
            } else {
                // No data or a failed request hides the footer; a failure reports page 1 as the
                // next page.
                mFooterView.setVisibility(View.GONE);
            }

            onDataLoaded(true, dataList, hasMore, reqPage, nextPage);
        } else {
            mFooterView.setVisibility(View.GONE);
            onDataLoaded(false, null, false, reqPage, 1);
        }
    }

    public void onEventMainThread(ReplyEvent event) {
        // Handles both new comments and replies: an empty req.mCommentId means a top-level
        // comment. The progress dialog opened in comment() is closed first, whatever the outcome.
        if (getActivity() == null || !event.req.mArticleUrl.equals(mArticleUrl)) return;

        if (mDialogFragment != null) {
            mDialogFragment.dismissAllowingStateLoss();
            mDialogFragment = null;
        }

        if (!event.isSuccess()) {
            AppToast.makeText(getActivity(), event.rsp != null ? event.rsp.msg : "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            // Only the total including sub-comments changes locally; mCommentCount, which item
            // headers show, keeps the server's value.
            mTotalCommentCount++;
            updateCommentCount();

            Comment comment = new Comment();
            comment.comment_id = event.rsp.data.cid;
            comment.contents = event.rsp.data.content;
            // created is stored in seconds, from milliseconds divided by 1000.
            comment.created = System.currentTimeMillis() / 1000;
            comment.username = event.rsp.data.username;
            // The current time in milliseconds is appended as a query, so the avatar URL differs
            // on each post.
            comment.user_img_center = StringUtils.getAvatarUrl(LoginStatus.getLoginUser().getUserId(), "middle") + "?time=" + System.currentTimeMillis();
            if (TextUtils.isEmpty(event.req.mCommentId)) {
                comment.comment_parent_id = "0";
                // A new comment goes first among regular comments, after the exclusive items and
                // the hot ones. Example: 1 exclusive item and 3 hot comments give index 4, and the
                // item pushed down to 5 is rebound.
                int index = getExclusiveCount() + mHotCommentCount;
                mAdapter.insertItem(index, comment);
                mAdapter.notifyItemChanged(index + 1);
            } else {
                // A reply to a top-level comment belongs to that comment's thread.
                comment.comment_parent_id = TextUtils.isEmpty(event.req.mParentCommentId) || "0".equals(event.req.mParentCommentId)
                        ? event.req.mCommentId : event.req.mParentCommentId;
                finishComment(event.req.mCommentId, event.req.mParentCommentId, comment);
            }
            setLoadingState(LoadDataStateView.STATE_LOADED);
            AppToast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(ZanEvent event) {
        // On success rsp.data is the like state, used both as the change added to the vote count
        // and as the stored is_zan.
        if (getActivity() == null || !event.req.mArticleUrl.equals(mArticleUrl)) return;

        if (!event.isSuccess()) {
            AppToast.makeText(getActivity(), event.rsp != null ? event.rsp.msg : "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            finishZan(event.req.mCommentId, event.req.mParentCommentId, event.rsp.data);
        }
    }

    /**
     * Scans every adapter item. A top-level comment with the id is updated directly; otherwise the
     * item whose id equals parentCommentId has its reply list searched, stopping at the first
     * match. Votes never drop below zero: vote 5 with state -1 gives 4, vote 0 with state -1 stays
     * 0.
     */
    public void finishZan(String commentId, String parentCommentId, int state) {
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; ++i) {
            Object item = mAdapter.getItem(i);

            if (item != null && item instanceof Comment) {
                if (commentId.equalsIgnoreCase(((Comment) item).comment_id)) {
                    Comment comment = (Comment) item;
                    comment.vote += state;
                    comment.is_zan = state;
                    if (comment.vote < 0) comment.vote = 0;
                    mAdapter.setItem(i, comment);
                } else if (parentCommentId.equalsIgnoreCase(((Comment) item).comment_id)) {
                    Comment comment = (Comment) item;
                    final ArrayList<Comment> reply = comment.reply;
                    for (int j = 0; j < reply.size(); j++) {
                        if (commentId.equalsIgnoreCase(reply.get(j).comment_id)) {
                            Comment subComment = reply.get(j);
                            subComment.vote += state;
                            subComment.is_zan = state;
                            if (subComment.vote < 0) {
                                subComment.vote = 0;
                            }
                            reply.set(j, subComment);
                            comment.reply = reply;
                            break;
                        }
                    }
                    mAdapter.setItem(i, comment);
                }
            }
        }
    }

    /**
     * Every item whose id equals commentId or parentCommentId gets newComment at the front of its
     * reply list, with a new list made when it had none, and its reply total raised by one. The
     * comment is passed as the change payload to notifyItemChanged.
     */
    public void finishComment(String commentId, String parentCommentId, Comment newComment) {
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; ++i) {
            Object item = mAdapter.getItem(i);

            if (item != null && item instanceof Comment) {
                if (commentId.equalsIgnoreCase(((Comment) item).comment_id) || parentCommentId.equalsIgnoreCase(((Comment) item).comment_id)) {
                    Comment comment = (Comment) item;
                    ArrayList<Comment> subComments = comment.reply;
                    if (subComments == null) {
                        subComments = new ArrayList<>();
                    }
                    subComments.add(0, newComment);
                    comment.reply = subComments;
                    comment.comment_reply_total++;
                    mAdapter.notifyItemChanged(i, comment);
                }
            }
        }
    }

    public void share() {

    }

    // ------------------------------------------------------------------------------
    // footer

    private View mBarLayout;
    private View mCommentBox;
    private TextView mCommentPost;
    private TextView mSendComment;
    private EditText mCommentEditText;

    /**
     * Written only by the layout listener; the reply listener checks it so that toggleSoftInput
     * does not close a keyboard that is already open.
     */
    private boolean isKeyboardShowed;

    private void updateCommentCount() {
        // Shows mTotalCommentCount, which includes sub-comments.
        mCommentPost.setText(String.valueOf(mTotalCommentCount));
    }

    /**
     * Created and shown in comment(), dismissed and cleared by the ReplyEvent handler.
     */
    private ProgressDialogFragment mDialogFragment;

    // 评论
    private void comment(String content) {
        // A reply uses mReplyComment's id and parent id; resetView runs right after sending, so
        // the text and reply target are cleared before the result arrives.
        if (!LoginStatus.getLoginUser().isLogin()) {
            LoginActivity.start(getActivity());
        } else {
            if (!TextUtils.isEmpty(content)) {
                mDialogFragment = ProgressDialogFragment.newInstance();
                mDialogFragment.showDialog(getActivity());
                if (mReplyComment == null) {
                    ApiClient.comment(mArticleUrl, mSessionId, mContentKey, content);
                } else {
                    ApiClient.reply(mArticleUrl, mReplyComment.comment_id, mReplyComment.comment_parent_id, mSessionId, mContentKey, content);
                }
            }

            resetView();
        }
    }

    private void commentList() {
        if (mAdapter != null) {
            // Puts the first item after the exclusive ones at the top of the list, with no offset.
            int pos = getExclusiveCount();
            ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(pos, 0);
        }
    }

    /**
     * Passed to every item view; stores the chosen comment as the reply target and opens the box.
     */
    public CommentItemView.OnReplyListener listener = new CommentItemView.OnReplyListener() {
        @Override
        public void onReply(Comment comment) {
            if (!LoginStatus.getLoginUser().isLogin()) {
                LoginActivity.start(getActivity());
            } else {
                mReplyComment = comment;
                mBarLayout.setVisibility(View.GONE);
                mCommentBox.setVisibility(View.VISIBLE);
                mCommentBox.requestFocus();
                if (!isKeyboardShowed) showSoftInput();
            }
        }
    };

    private void resetView() {
        // Clears the target and text, then hides the keyboard; the bar only comes back when
        // setShowCommentBar allowed it.
        mReplyComment = null;
        mCommentEditText.setText(null);
        mCommentEditText.requestFocus();
        hideSoftInput();
        if (mShowCommentBar) {
            mBarLayout.setVisibility(View.VISIBLE);
        }
    }

    // show the keyboard
    private void showSoftInput() {
        // Needs a focused view for its window token; toggleSoftInput flips the keyboard's current
        // state rather than forcing it open.
        Activity activity = (Activity) getContext();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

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
     * Holds the item view found in each row and forwards setData to it.
     */
    public static class CommentListViewHolder extends RecyclerView.ViewHolder {
        NewsDetailCommentItemView mNewsCommentItemView;

        public CommentListViewHolder(View v) {
            super(v);
            mNewsCommentItemView = (NewsDetailCommentItemView) v.findViewById(R.id.comment_list_item_view);
        }

        public void setData(Comment comment, String url, String sid, String key, boolean showHead, int totalCount, CommentItemView.OnReplyListener listener) {
            mNewsCommentItemView.setData(comment, url, sid, key, showHead, totalCount, listener);
        }
    }

    public class CommentListAdapter extends RecyclerViewAdapter<Comment, CommentListViewHolder> {

        public CommentListAdapter() {
            super(R.layout.item_view_comment_list, CommentListViewHolder.class);
        }

        @Override
        public void populateViewHolder(CommentListViewHolder viewHolder, Comment comment, int position) {
            // A header is drawn at position 0, where hot comments begin, and at mHotCommentCount,
            // where regular ones begin. Example: 3 hot comments give headers at 0 and 3. With no
            // hot comments the header at 0 is the "newest" one.
            boolean showHead = position == 0 || position == mHotCommentCount;
            // The hot section header, at position 0 when hot comments exist, gets 0; every other
            // row gets mCommentCount. Example: with 3 hot comments, position 0 gets 0 and position
            // 3 gets mCommentCount.
            int totalCount = (position == 0 && mHotCommentCount > 0) ? 0 : mCommentCount;
            viewHolder.setData(comment, mArticleUrl, mSessionId, mContentKey, showHead,
                    totalCount, listener);
        }
    }
}
