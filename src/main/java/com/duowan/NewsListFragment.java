/*
 * Shows a paged news list for one channel or one tab, on top of CarouselTagFragment's paging and
 * row handling. onAttach reads the channel, game and tab arguments; loadData sends an ApiClient
 * request whose answer returns as a GetNewsListEvent. onEventMainThread keeps only events for this
 * fragment, flattens the carousel list, link list and news items into one list and passes it to
 * onDataLoaded. The adapter then tells rows apart by element type, binding news items to a
 * NewsItemView and lists to the link header or the carousel.
 */
package com.duowan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.event.GetNewsListEvent;

import java.util.ArrayList;

public class NewsListFragment extends CarouselTagFragment {
    /**
     * Argument keys read in onAttach; a missing key leaves the matching field null.
     */
    public static final String CHANNEL_ID = "channel_id";
    public static final String NEWS_GAME_ID = "game_id";
    public static final String NEWS_TAB = "news_tab";

    private String mChannelId;
    private String mGameId;
    private String mNewsTab;

    /**
     * Items are typed Object because one list mixes NewsModel entries with whole ArrayLists for
     * the carousel and link header.
     */
    class NewsListAdapter extends RecyclerViewAdapter<Object, NewsListViewHolder> {

        public NewsListAdapter() {
            super(R.layout.item_view_news_list, NewsListViewHolder.class);
        }

        @Override
        public void populateViewHolder(NewsListViewHolder viewHolder,
                                    Object model, int position) {
            if (model instanceof NewsModel) {
                viewHolder.mNewsItemView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderView.setVisibility(View.GONE);
                viewHolder.mCarouselView.setVisibility(View.GONE);
                viewHolder.mNewsItemView.setData(getActivity(), (NewsModel) model, false);
            } else if (model instanceof ArrayList) {
                viewHolder.mNewsItemView.setVisibility(View.GONE);
                if(((ArrayList) model).get(0) instanceof LinkModel){
                    viewHolder.mCarouselView.setVisibility(View.GONE);
                    viewHolder.mHeaderView.setVisibility(View.VISIBLE);
                    setLinks(viewHolder.mFlowLayout, (ArrayList<LinkModel>) model);
                } else if(((ArrayList) model).get(0) instanceof CarouselModel){
                    viewHolder.mHeaderView.setVisibility(View.GONE);
                    setCarousels(viewHolder.mCarouselView, (ArrayList<CarouselModel>) model);
                }
            }
        }

    }

    public static NewsListFragment newInstance(Bundle args) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() must be non-null here, as it is when the fragment is built through
        // newInstance with a Bundle.
        mChannelId = getArguments().getString(CHANNEL_ID);
        mGameId = getArguments().getString(NEWS_GAME_ID);
        mNewsTab = getArguments().getString(NEWS_TAB);
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new NewsListAdapter();
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        // A channel id takes precedence over a tab; with neither set, no request is sent and an
        // empty successful first page is reported.
        if (!TextUtils.isEmpty(mChannelId)) {
            ApiClient.getChannelNewsList(mChannelId, pageIndex, readCache);
        } else if(!TextUtils.isEmpty(mNewsTab)) {
            ApiClient.getTabNewsList(mGameId, mNewsTab, pageIndex, readCache);
        } else{
            onDataLoaded(true, null, false, 1, 1);
        }
    }

    /**
     * Adds the news row view to the header, carousel and flow layout fields of
     * NewsVideoListViewHolder.
     */
    public static class NewsListViewHolder extends NewsVideoListViewHolder {
        NewsItemView mNewsItemView;

        public NewsListViewHolder(View v) {
            super(v);
            mNewsItemView = (NewsItemView)v.findViewById(R.id.news_item_view);
        }
    }

    /**
     * Each filter applies only when this fragment's own channel or tab is set, and a fragment
     * without an activity ignores every event.
     */
    public void onEventMainThread(GetNewsListEvent event) {
        // ignore events meant for another channel or tab
        if (getActivity() == null
                || (!TextUtils.isEmpty(mChannelId) && !event.req.channelId.equals(mChannelId))
                || (!TextUtils.isEmpty(mNewsTab) && !event.req.newsTab.equals(mNewsTab)))
            return;

        if (event.isSuccess()) {
            if (event.rsp.data != null) {
                ArrayList<Object> dataList = new ArrayList<Object>();
                // The order fixes the row order: the carousel first, then the link header, then
                // the news items.
                if (event.rsp.data.carousel != null && event.rsp.data.carousel.size() > 0) dataList.add(event.rsp.data.carousel);
                if (event.rsp.data.link != null && event.rsp.data.link.size() > 0) dataList.add(event.rsp.data.link);
                if (event.rsp.data.news != null) dataList.addAll(event.rsp.data.news);
                // More pages exist only when hasMore is 1, and the response's nextPage is passed
                // on as the next page.
                onDataLoaded(true, dataList, event.rsp.data.hasMore == 1, event.req.pageIndex, event.rsp.data.nextPage);
            } else {
                // A successful reply without data ends paging and passes the requested page as the
                // next page.
                onDataLoaded(true, null, false, event.req.pageIndex, event.req.pageIndex);
            }
        } else {
            // A failure reports no data and passes 1 as the next page.
            onDataLoaded(false, null, false, event.req.pageIndex, 1);
        }
    }
}
