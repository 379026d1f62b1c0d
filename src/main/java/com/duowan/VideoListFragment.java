/*
 * Shows one channel's video list in a RecyclerView with a single shared player overlaid on top of
 * the row being played. loadData asks ApiClient for a page, onEventMainThread turns the result
 * into adapter items, and VideoListAdapter draws them. A tap on a flow item reaches the listener
 * field, which positions the overlay with initMargin and scrollPlayerView and then starts the
 * player. Scroll and pull-to-refresh callbacks keep the overlay's top margin (margin + pos) in
 * step with the row. stopPlay hides the overlay and resets the play indices, and many paths call
 * it: loss of visibility, pause, video completion, scrolling the row out of range and a first-page
 * reload.
 */
package com.duowan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.VideoModel;
import com.duowan.api.event.GetVideoListEvent;
import com.duowan.vhuya.listener.OnInitializedListener;
import com.duowan.vhuya.listener.PlaybackEventListener;
import com.duowan.vhuya.player.PlayerController;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.util.LogUtil;

import java.util.ArrayList;

public class VideoListFragment extends CarouselTagFragment implements PlaybackEventListener {

    public static final String CHANNEL_ID = "channel_id";

    private int mCurrentPlayPosition = -1;

    private String mChannelId;
    private int mCurrentItemPosition;
    private VideoModel mCurrentItem;
    private PlayerView mPlayerView;
    private PlayerController mPlayerController;

    /**
     * The fragment only works when created here or given arguments some other way, because
     * onAttach reads CHANNEL_ID from getArguments() without a null check.
     */
    public static VideoListFragment newInstance(Bundle args) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mChannelId = getArguments().getString(CHANNEL_ID);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Playback is stopped when the page is swiped away, so a hidden page never keeps
            // playing.
            stopPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the player that createOverlayView built, so the two must stay paired across
        // view recreation.
        mPlayerController.releasePlayer();
    }

    @Override
    public void createOverlayView() {
        super.createOverlayView();

        int orientation = getActivity().getResources().getConfiguration().orientation;
        mPlayerView = new PlayerView(getActivity());
        mPlayerView.setTouchable(false);
        mPlayerView.setPlaybackEventListener(this);
        mPlayerController = new PlayerController(getActivity(), mPlayerView, orientation);
        mPlayerController.mControllerViewListener.setTopBarViewVisibility(false);
        // The overlay height is scaled from the screen width; multiplying before dividing keeps
        // integer precision, e.g. a 1080-pixel-wide screen gives 1080*404/720 = 606 pixels.
        int height = getResources().getDisplayMetrics().widthPixels * 404 / 720;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height);
        mOverlayView.addView(mPlayerView, params);
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new VideoListAdapter();
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        if (!TextUtils.isEmpty(mChannelId)) {
            ApiClient.getVideoList(mChannelId, pageIndex, readCache);
        } else {
            // With no channel id, no request is made; a successful empty load with no further page
            // is reported instead.
            onDataLoaded(true, null, false, 1, 1);
        }
    }

    @Override
    public void onRecyclerViewScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onRecyclerViewScrolled(recyclerView, dx, dy);

        // Tracking only runs while a video is playing (mCurrentPlayPosition is reset to -1 by
        // stopPlay) and the overlay is shown. Content moving up gives a positive dy, so the margin
        // shrinks, e.g. margin 300 and dy 40 give 260.
        if (dy != 0 && mCurrentPlayPosition >= 0 && mOverlayView.getVisibility() == View.VISIBLE) {
            margin = margin - dy;
            scrollPlayerView();
        }
    }

    @Override
    public void onPtrUIPositionChange(int currentPos) {
        super.onPtrUIPositionChange(currentPos);

        // In landscape the pull-to-refresh offset is not applied, so the overlay keeps its current
        // top margin.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            pos = currentPos;
            scrollPlayerView();
        }
    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoComplete() {
        stopPlay();
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen(isFullscreen);
    }

    public void onEventMainThread(GetVideoListEvent event) {
        // Results for another channel, or arriving after the fragment has been detached, are
        // dropped; a null mChannelId also fails equals and is dropped.
        if (getActivity() == null || !event.req.channelId.equals(mChannelId)) {
            return;
        }

        if (event.isSuccess()) {
            if (event.rsp.data != null) {
                if (event.req.pageIndex == 1) {
                    // A first-page result replaces the list, so the current playback is stopped
                    // before the rows under the overlay change.
                    stopPlay();
                }
                ArrayList<Object> dataList = new ArrayList<>();
                // The carousel and link lists each become one adapter item, ahead of the
                // individual videos. Empty lists are skipped because the adapter reads element 0
                // to decide how to draw them.
                if (event.rsp.data.carousel != null && event.rsp.data.carousel.size() > 0) {
                    dataList.add(event.rsp.data.carousel);
                }
                if (event.rsp.data.link != null && event.rsp.data.link.size() > 0) {
                    dataList.add(event.rsp.data.link);
                }
                if (event.rsp.data.videos != null) {
                    dataList.addAll(event.rsp.data.videos);
                }

                onDataLoaded(true, dataList, event.rsp.data.hasMore == 1 , event.req
                    .pageIndex, event.rsp.data.nextPage);
            } else {
                // A successful response without data ends paging: there is no further page, and
                // the next page stays the requested one.
                onDataLoaded(true, null, false, event.req.pageIndex, event.req.pageIndex);
            }
        } else {
            // On failure the next page is reported as 1.
            onDataLoaded(false, null, false, event.req.pageIndex, 1);
        }
    }

    class VideoListAdapter extends RecyclerViewAdapter<Object, VideoListViewHolder> {

        public VideoListAdapter() {
            super(R.layout.item_view_video_list, VideoListViewHolder.class);
        }

        @Override
        public void populateViewHolder(VideoListViewHolder viewHolder, Object model, int position) {
            // Holders are recycled, so each branch sets the visibility of every sub-view it owns
            // before filling in the visible one.
            if (model instanceof VideoModel) {

                VideoModel videoModel = (VideoModel) model;

                if (videoModel.isVideoType()) {
                    viewHolder.mCarouselView.setVisibility(View.GONE);
                    viewHolder.mHeaderView.setVisibility(View.GONE);
                    viewHolder.mVideoItemView.setVisibility(View.GONE);
                    viewHolder.mVideoFlowItemView.setVisibility(View.VISIBLE);
                    // Only flow-type videos receive the adapter position and the play listener, so
                    // only they can start the overlay player.
                    viewHolder.mVideoFlowItemView.setData(position, videoModel, listener);
                } else {
                    viewHolder.mCarouselView.setVisibility(View.GONE);
                    viewHolder.mHeaderView.setVisibility(View.GONE);
                    viewHolder.mVideoFlowItemView.setVisibility(View.GONE);
                    viewHolder.mVideoItemView.setVisibility(View.VISIBLE);
                    viewHolder.mVideoItemView.setData(videoModel);
                }
            } else if (model instanceof ArrayList) {
                viewHolder.mVideoItemView.setVisibility(View.GONE);
                viewHolder.mVideoFlowItemView.setVisibility(View.GONE);
                // The list's type is judged from its first element, which onEventMainThread
                // guarantees to exist.
                if (((ArrayList) model).get(0) instanceof LinkModel) {
                    viewHolder.mCarouselView.setVisibility(View.GONE);
                    viewHolder.mHeaderView.setVisibility(View.VISIBLE);
                    setLinks(viewHolder.mFlowLayout, (ArrayList)model);
                } else if (((ArrayList) model).get(0) instanceof CarouselModel){
                    viewHolder.mHeaderView.setVisibility(View.GONE);
                    setCarousels(viewHolder.mCarouselView, (ArrayList)model);
                }
            }
        }
    }

    public static class VideoListViewHolder extends NewsVideoListViewHolder {

        VideoItemView mVideoItemView;
        VideoFlowItemView mVideoFlowItemView;

        public VideoListViewHolder(View v) {
            super(v);
            mVideoItemView = (VideoItemView) v.findViewById(R.id.video_item_view);
            mVideoFlowItemView = (VideoFlowItemView) v.findViewById(R.id.video_flow_item_view);
        }
    }

    /**
     * Handles play requests from flow items. Tapping the video that is already playing counts as a
     * tap on the player; any other video moves the overlay and starts a fresh player.
     */
    private VideoFlowItemView.OnPlayStateChangedListener listener = new VideoFlowItemView.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChanged(int position, final VideoModel videoModel, boolean autoPlay) {
            if (mCurrentItem != null && videoModel.vid.equals(mCurrentItem.vid) &&
                mPlayerController.isInPlaybackState()) {
                singleTab();
            } else {
                // The adapter position is turned into an index among the attached children,
                // because initMargin passes it to getChildAt, e.g. position 7 with first visible
                // item 5 gives child 2.
                mCurrentPlayPosition = position - ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                mCurrentItemPosition = position;
                mCurrentItem = videoModel;
                initMargin();
                scrollPlayerView();

                mPlayerController.reCreatePlayer();
                mPlayerController.initialize("YOUR_PLAYER_APP_ID", new OnInitializedListener() {

                    @Override
                    public void onInitializationFailure(String errorMsg) {
                        LogUtil.log(errorMsg);
                        mOverlayView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onInitializationSuccess() {
                        mOverlayView.setVisibility(View.VISIBLE);
                        // Reads mCurrentItem when initialization finishes, so the video played is
                        // whichever item was selected last.
                        mPlayerController.playVideo(mCurrentItem.vid, false);
                    }
                });
            }
        }
    };

    private void fullscreen(boolean isFullscreen) {
        ((NewsVideoFragment) getParentFragment()).onVideoFullscreen(isFullscreen);

        ((MainActivity) getActivity()).onVideoFullscreen(isFullscreen);

        // In fullscreen the overlay is pinned at the top. Otherwise it returns to margin + pos,
        // and the list scrolls the playing item to that same offset so the row and the player line
        // up again.
        int marginTop = isFullscreen ? 0 : margin + pos;
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) mOverlayView.getLayoutParams();
        parentParams.topMargin = marginTop;
        mOverlayView.setLayoutParams(parentParams);

        // Touch input and the top bar are enabled only in fullscreen; inline, taps reach the
        // player through the flow item's listener instead.
        mPlayerView.setTouchable(isFullscreen);
        mPlayerController.mControllerViewListener.setTopBarViewVisibility(isFullscreen);
        ((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(mCurrentItemPosition, marginTop);
    }

    /**
     * pos holds the pull-to-refresh offset, and margin holds the playing row's top within the
     * list. topDistance and bottomDistance bound margin before playback stops, and firstClick and
     * lastClick time taps for double-tap detection.
     */
    private int pos;
    private int margin;
    private int topDistance;
    private int bottomDistance;
    private long firstClick;
    private long lastClick;

    private void scrollPlayerView() {
        RelativeLayout.LayoutParams lpInfo = (RelativeLayout.LayoutParams) mOverlayView.getLayoutParams();
        lpInfo.topMargin = margin + pos;
        mOverlayView.setLayoutParams(lpInfo);

        // Stops once the row has scrolled off, e.g. with topDistance 500, a margin of -520 stops
        // playback; so does a margin greater than the list height.
        if (margin < -topDistance || margin > bottomDistance) {
            stopPlay();
        }
    }

    private void singleTab() {
        lastClick = System.currentTimeMillis();
        // A second tap within 300 ms of the recorded first tap switches to fullscreen. Any other
        // tap records a new first tap and shows or hides the controls.
        if (firstClick > 0 && lastClick - firstClick < 300) {
            if (mPlayerController.mControllerViewListener != null) {
                mPlayerController.mControllerViewListener.setFullscreen(true);
            }
        } else {
            firstClick = System.currentTimeMillis();
            if (mPlayerController.mControllerViewListener != null) {
                mPlayerController.mControllerViewListener.toggleControllerVisibility();
            }
        }
    }

    /**
     * Requires mCurrentPlayPosition to be a valid index of an attached child; the listener sets it
     * just before calling this.
     */
    private void initMargin() {
        // 滑动距离范围内关闭播放器
        topDistance = mLayoutManager.getChildAt(mCurrentPlayPosition).getHeight() - getResources()
            .getDimensionPixelSize(R.dimen.flow_video_item_divider_height);
        // The player may slide as far as the list height below its start before playback stops.
        bottomDistance = mLayoutManager.getHeight();

        // 播放器的初始化位置不一致
        int itemTop = mLayoutManager.getChildAt(mCurrentPlayPosition).getTop();
        // A row that is partly above the top is scrolled fully into view at offset 0. A row placed
        // too low is scrolled up to height - topDistance, e.g. with height 1600 and topDistance
        // 600, a row at 1200 is moved to 1000 and margin becomes 1000.
        if (itemTop < 0) {
            mLayoutManager.scrollToPosition(mCurrentItemPosition);
            itemTop = 0;
        } else if (itemTop > (mLayoutManager.getHeight() - topDistance)) {
            ((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(mCurrentItemPosition,
                mLayoutManager.getHeight() - topDistance);
            itemTop = mLayoutManager.getHeight() - topDistance;
        }
        margin = itemTop;
    }

    public void stopPlay() {
        // The null check covers calls made before createOverlayView has built the player. In
        // landscape, fullscreen is left before stopping.
        if (mPlayerController != null) {
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mPlayerController.mControllerViewListener.setFullscreen(false);
            }
            mPlayerController.stopPlay();
            mOverlayView.setVisibility(View.GONE);
            // Clearing these disables scroll tracking and makes the next tap on any video start a
            // fresh player instead of acting as a tap on the player.
            mCurrentItem = null;
            mCurrentItemPosition = -1;
            mCurrentPlayPosition = -1;
        }
    }
}
