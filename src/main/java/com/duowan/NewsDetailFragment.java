/*
 * Shows an article detail page on top of CommentListFragment. List page 1 comes from
 * ApiClient.getNewsDetail; its result puts the article info and any recommended news at the top of
 * the list, as "exclusive" items. Only then is comment page 1 requested. Later pages go to the
 * parent's comment loading. The adapter picks which of three child views to show from each item's
 * type, using mExclusiveCount and the inherited comment counts to place section headers.
 */
package com.duowan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.Comment;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetNewsDetailEvent;

import duowan.com.sharesdk.ShareActivity;

import java.util.ArrayList;

public class NewsDetailFragment extends CommentListFragment implements View.OnClickListener {

    public static final String EXTRA_GAME_ID = "game_id";

    private String mGameId;
    private int mExclusiveCount;
    private String mArticleTitle;
    private String mArticleDigest;

    public static NewsDetailFragment newInstance(Bundle data) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read on attach so the game id is set before loadData sends it with the article id.
        mGameId = getArguments().getString(EXTRA_GAME_ID);
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new NewsDetailAdapter();
    }

    @Override
    public int getExclusiveCount() {
        // Counts the non-comment items at the top of the list: one for the article plus each
        // recommendation. The adapter uses it to find where comments start.
        return mExclusiveCount;
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        //将评论和咨询放在同一页加载
        if (pageIndex <= 1) {
            ApiClient.getNewsDetail(mGameId, mId);
        } else {
            super.loadData(pageIndex, readCache);
        }
    }

    @Override
    public void createFooterView() {
        super.createFooterView();
        setShowCommentBar(true);
    }

    @Override
    public void share() {
        // Does nothing until an article title has arrived, so sharing before the detail loads has
        // no effect.
        if (!TextUtils.isEmpty(mArticleTitle)) {
            ShareActivity.start(getActivity(), mArticleTitle, mArticleDigest, mArticleUrl, null);
        }
    }

    public void onEventMainThread(GetNewsDetailEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Results for other article ids are ignored, so only this fragment's own request fills the
        // list.
        if (!event.req.mArticleId.equals(mId)) {
            return;
        }
        if (event.isSuccess()) {
            mFooterView.setVisibility(View.VISIBLE);
            ArrayList<Object> models = new ArrayList<>();
            // Reset on each result so a reload doesn't add to the old count. For example, an
            // article with 4 recommendations gives a count of 5.
            mExclusiveCount = 0;

            models.add(event.rsp.data);
            mExclusiveCount += 1;

            if (event.rsp.data.article != null) {
                mArticleTitle = event.rsp.data.article.title;
                mArticleDigest = event.rsp.data.article.digest;
                mArticleUrl = event.rsp.data.article.url;
            }

            if (event.rsp.data.recommend != null) {
                mExclusiveCount += event.rsp.data.recommend.size();
                models.addAll(event.rsp.data.recommend);
            }
            onDataLoaded(true, models, true, 1, 1);

            // Comments are requested only after the exclusive items are in the list, passing true
            // for readCache.
            super.loadData(1, true);
        } else {
            // On failure the footer is hidden and the failed load is reported with no items.
            mFooterView.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }
    }

    @Override
    public int getReqPage(GetCommentEvent event) {
        // Moves comment requests past the article page: 0 becomes 1 and 1 becomes 2, while higher
        // pages are returned unchanged.
        int page = event.req.pageIndex;

        if (page <= 1) {
            page += 1;
        }
        return page;
    }

    class NewsDetailAdapter extends RecyclerViewAdapter<Object, NewsDetailViewHolder> {

        public NewsDetailAdapter() {
            super(R.layout.item_view_news_detail, NewsDetailViewHolder.class);
        }

        @Override
        public void populateViewHolder(NewsDetailViewHolder viewHolder, Object model, int position) {
            // Every item view holds all three child views, and exactly one is made visible for
            // each model type.
            if (model instanceof GetNewsDetailEvent.AppcodeInfo) {
                viewHolder.mNewsInfoView.setVisibility(View.VISIBLE);
                viewHolder.mNewsItemView.setVisibility(View.GONE);
                viewHolder.mNewsCommentItemView.setVisibility(View.GONE);
                viewHolder.mNewsInfoView.setData((GetNewsDetailEvent.AppcodeInfo) model);
            } else if (model instanceof NewsModel) {
                viewHolder.mNewsInfoView.setVisibility(View.GONE);
                viewHolder.mNewsItemView.setVisibility(View.VISIBLE);
                viewHolder.mNewsCommentItemView.setVisibility(View.GONE);
                // Marks the last exclusive item. For example, with no adapter headers and 5
                // exclusive items, it is position 4.
                boolean isLast = position == getHeaderCount() + mExclusiveCount - 1;
                viewHolder.mNewsItemView.setData(getActivity(), (NewsModel) model, isLast);
            } else if (model instanceof Comment) {
                viewHolder.mNewsInfoView.setVisibility(View.GONE);
                viewHolder.mNewsItemView.setVisibility(View.GONE);
                viewHolder.mNewsCommentItemView.setVisibility(View.VISIBLE);
                // Headers go on the first comment and on the first comment after the hot ones.
                // Count 0 makes the first show "hottest"; the second gets mCommentCount and shows
                // "newest". With no hot comments the first is the "newest" header.
                boolean hasHeader = position == getHeaderCount() + mExclusiveCount ||
                        position == getHeaderCount() + mExclusiveCount + mHotCommentCount;
                // Example with no adapter headers, 3 exclusive items and 2 hot comments. Position
                // 3 gets count 0 and the "hottest" header; position 5 gets mCommentCount. With no
                // hot comments, both tests match position 3, which gets mCommentCount.
                int count = position == getHeaderCount() + mExclusiveCount && mHotCommentCount > 0 ? 0
                        : mCommentCount;
                viewHolder.setData((Comment) model, mArticleUrl, mSessionId, mContentKey,
                        hasHeader, count, listener);
            }
        }
    }


    /**
     * Adds the article info and news item views to the comment view that CommentListViewHolder
     * already provides.
     */
    public static class NewsDetailViewHolder extends CommentListViewHolder {

        NewsInfoView mNewsInfoView;
        NewsItemView mNewsItemView;

        public NewsDetailViewHolder(View itemView) {
            super(itemView);
            mNewsInfoView = (NewsInfoView) itemView.findViewById(R.id.news_info_view);
            mNewsItemView = (NewsItemView) itemView.findViewById(R.id.news_item_view);
        }
    }
}
