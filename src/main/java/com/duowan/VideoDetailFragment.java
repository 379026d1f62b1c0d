/*
 * Shows a video's detail page as one list: a detail row, then optional recommended and related
 * video carousels, then the comment pages supplied by CommentListFragment. Loading runs in two
 * stages. loadData for page 1 asks ApiClient for the video detail, and the answer arrives in
 * onEventMainThread. That method builds the leading rows, counts them in mExclusiveCount and only
 * then starts the first comment page through the base class. The adapter picks what to show by
 * each item's runtime type, and uses the header count, mExclusiveCount and the hot comment count
 * to place section headers.
 */
package com.duowan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.Comment;
import com.duowan.api.comm.VideoModel;
import com.duowan.api.event.GetCommentEvent;
import com.duowan.api.event.GetVideoDetailEvent;

import duowan.com.sharesdk.ShareActivity;

import java.util.ArrayList;

public class VideoDetailFragment extends CommentListFragment{

    /**
     * Argument keys read in onAttach and onNewIntent; every value is read with getString, so
     * callers must store them as Strings.
     */
    public static final String EXTRA_URL = "video_url";
    public static final String EXTRA_CHANNEL = "video_channel";
    public static final String EXTRA_TAGS = "video_tags";

    public static final String EXTRA_TITLE = "video_title";
    public static final String EXTRA_DIGEST = "video_digest";
    public static final String EXTRA_PLAY_COUNT = "video_play_count";

    private String mVideoUrl;
    private String mChannel;
    private String mTags;
    private String mTitle;
    private String mDigest;
    private String mPlayCount;

    /**
     * Number of rows before the first comment: 1 for the detail row plus 1 for each non-empty
     * video list, so between 1 and 3.
     */
    private int mExclusiveCount;
    /**
     * Tell the adapter whether the recommended list sits right after the detail row and whether a
     * related list is also present.
     */
    private boolean mHasRecommendVideo;
    private boolean mHasRelateVideo;

    /**
     * The bundle becomes the fragment arguments so onAttach can read it back, including when the
     * system recreates the fragment.
     */
    public static VideoDetailFragment newInstance(Bundle bundle){
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns on the comment input bar once the base class has built the footer.
     */
    @Override
    public void createFooterView() {
        super.createFooterView();
        setShowCommentBar(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the fields stay null, and the detail row shows empty text.
        if(getArguments() != null){
            mVideoUrl = getArguments().getString(EXTRA_URL);
            mChannel = getArguments().getString(EXTRA_CHANNEL);
            mTags = getArguments().getString(EXTRA_TAGS);

            mTitle = getArguments().getString(EXTRA_TITLE);
            mDigest = getArguments().getString(EXTRA_DIGEST);
            mPlayCount = getArguments().getString(EXTRA_PLAY_COUNT);
        }
    }

    @Override
    public void onNewIntent(Bundle args) {
        // A null bundle is ignored and the current page stays as it is.
        if(args != null){
            mChannel = args.getString(EXTRA_CHANNEL);
            mTags = args.getString(EXTRA_TAGS);

            mTitle = args.getString(EXTRA_TITLE);
            mDigest = args.getString(EXTRA_DIGEST);
            mPlayCount = args.getString(EXTRA_PLAY_COUNT);

            // The base class takes the new arguments before refreshData runs, so both layers hold
            // the same data during the reload.
            super.onNewIntent(args);
            refreshData();
        }
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new VideoDetailAdapter();
    }

    @Override
    public int getExclusiveCount() {
        return mExclusiveCount;
    }

    /**
     * Page 1 or lower means the whole page: the detail is fetched first, and its comments are
     * requested only once the detail arrives. Higher pages are plain comment pages handled by the
     * base class.
     */
    @Override
    public void loadData(int page, boolean clear) {
        if(page <= 1){
            ApiClient.getVideoDetail(mChannel, mTags);
        }else{
            super.loadData(page, clear);
        }
    }

    /**
     * A comment request for page 0 or 1 is reported as page 2, while higher pages pass through
     * unchanged (pageIndex 1 gives 2, pageIndex 3 gives 3). Since loadData treats page 1 or lower
     * as a detail reload, numbers returned here stay in the comment range.
     */
    @Override
    public int getReqPage(GetCommentEvent event) {
        int page = event.req.pageIndex;
        if(page <= 1){
            page ++;
        }
        return page;
    }

    /**
     * Sharing does nothing until a title is known; the link is the base class's mArticleUrl.
     */
    @Override
    public void share() {
        if(!TextUtils.isEmpty(mTitle)){
            ShareActivity.start(getActivity(), mTitle, mDigest, mArticleUrl, null);
        }
    }

    /**
     * Returns at once when the fragment no longer has an activity, because its views and context
     * cannot be used then.
     */
    public void onEventMainThread(GetVideoDetailEvent event){
        if(getActivity() == null){
            return;
        }
        if(event.isSuccess()){
            mFooterView.setVisibility(View.VISIBLE);
            ArrayList<Object> dataList = new ArrayList<>();

            // Counters and flags are reset first, so a reload does not add to the previous counts.
            mExclusiveCount = 0;
            mHasRecommendVideo = false;
            mHasRelateVideo = false;

            // An empty String is the placeholder for the detail row; the adapter recognises it by
            // its type, not by its value.
            dataList.add("");
            mExclusiveCount ++;

            // When the recommended list is present it is always the item right after the detail
            // row, and the adapter relies on that position.
            if(event.rsp.data.recommend != null && event.rsp.data.recommend.size() > 0){
                dataList.add(event.rsp.data.recommend);
                mExclusiveCount ++;
                mHasRecommendVideo = true;
            }

            if(event.rsp.data.related != null && event.rsp.data.related.size() > 0){
                dataList.add(event.rsp.data.related);
                mExclusiveCount ++;
                mHasRelateVideo = true;
            }
            onDataLoaded(true, dataList, true, 1, 1);

            // This calls the base loadData directly, because this class's own loadData would send
            // page 1 back to the detail request.
            super.loadData(1, true);
        }else{
            // On failure the footer, and with it the comment bar, is hidden, and the list is told
            // that the load failed.
            mFooterView.setVisibility(View.GONE);
            onDataLoaded(false, null, false, 1, 1);
        }
    }

    /**
     * One row layout holds all three row kinds; each bind shows one section and hides the other
     * two.
     */
    public class VideoDetailAdapter extends RecyclerViewAdapter<Object, VideoDetailViewHolder>{

        public VideoDetailAdapter() {
            super(R.layout.item_view_video_detail, VideoDetailViewHolder.class);
        }

        @Override
        public void populateViewHolder(VideoDetailViewHolder viewHolder, Object item, int position) {
            if(item instanceof String){
                viewHolder.mDetailView.setVisibility(View.VISIBLE);
                viewHolder.mNewsCommentItemView.setVisibility(View.GONE);
                viewHolder.mVideoView.setVisibility(View.GONE);

                viewHolder.mTitleView.setText(mTitle);

                viewHolder.mPlayCountView.setText(mPlayCount);

                viewHolder.mDigestView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoDigestPopup popup = new VideoDigestPopup(getActivity(), mDigest, null);
                        popup.show(v);
                    }
                });
            }else if(item instanceof Comment){
                viewHolder.mNewsCommentItemView.setVisibility(View.VISIBLE);
                viewHolder.mDetailView.setVisibility(View.GONE);
                viewHolder.mVideoView.setVisibility(View.GONE);

                boolean showHeader;
                // Headers go on the first comment row and on the first row after the hot comments.
                // For example, with 0 headers, a detail row plus both video lists (mExclusiveCount
                // 3) and 2 hot comments, the headers fall at positions 3 and 5.
                if(position == getHeaderCount() + mExclusiveCount || position == getHeaderCount() + mExclusiveCount + mHotCommentCount){
                    showHeader = true;
                }else{
                    showHeader = false;
                }

                // The first comment row gets a count of 0 ("hottest") when there are hot comments,
                // and every other one gets mCommentCount.
                int commentCount = 0;
                if(position != getHeaderCount() + mExclusiveCount || mHotCommentCount == 0){
                    commentCount = mCommentCount;
                }

                viewHolder.setData((Comment) item, mArticleUrl, mSessionId, mContentKey, showHeader, commentCount, listener);
            }else if(item instanceof ArrayList && ((ArrayList) item).get(0) instanceof VideoModel){
                viewHolder.mNewsCommentItemView.setVisibility(View.GONE);
                viewHolder.mDetailView.setVisibility(View.GONE);
                viewHolder.mVideoView.setVisibility(View.VISIBLE);

                @SuppressWarnings("unchecked")
                ArrayList<VideoModel> videoList = (ArrayList<VideoModel>)item;
                boolean isRecommend = false;
                boolean showDivider = true;
                // For the recommended list, the divider is dropped only when a related list also
                // follows it.
                if(mHasRecommendVideo && position == getHeaderCount() + 1){
                    isRecommend = true;
                    showDivider = !mHasRelateVideo;
                }

                // The carousel scrolls sideways, and its scroll state reaches the fragment through
                // scrollListener.
                viewHolder.mVideoView.addOnScrollListener(scrollListener);
                viewHolder.mVideoView.setData(showDivider, isRecommend, videoList);
            }
        }
    }

    /**
     * Adds the detail-row views and the carousel to the comment views of CommentListViewHolder;
     * all of them come from the same item layout.
     */
    public static class VideoDetailViewHolder extends CommentListViewHolder {

        HorizontalVideoView mVideoView;
        View mDetailView;

        TextView mTitleView;
        TextView mDigestView;
        TextView mPlayCountView;

        public VideoDetailViewHolder(View itemView) {
            super(itemView);

            mDetailView = itemView.findViewById(R.id.video_detail);
            mTitleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            mDigestView = (TextView) itemView.findViewById(R.id.tv_video_digest);
            mPlayCountView = (TextView) itemView.findViewById(R.id.tv_play_count);

            mVideoView = (HorizontalVideoView) itemView.findViewById(R.id.video_view);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Refresh is turned off only while the state is DRAGGING, and turned on again for IDLE
            // and SETTLING.
            setCanRefresh(newState != RecyclerView.SCROLL_STATE_DRAGGING);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
}
