/*
 * Shows a titled horizontal strip of video cards with an optional bottom divider. The constructor
 * inflates horizontal_video_view into this vertical LinearLayout, and initView wires a
 * horizontally oriented RecyclerView to a VideoAdapter. setData then either hides the whole strip
 * when there are no items or sets the header text, the divider visibility and the adapter's list.
 * Binding a card attaches a click that opens VideoDetailActivity for that card's model.
 */
package com.duowan;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.VideoModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class HorizontalVideoView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private VideoAdapter mAdapter;
    private TextView mTitleView;
    private View mBottomDivider;

    public HorizontalVideoView(Context context) {
        this(context, null);
    }

    public HorizontalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Fills the parent's width and wraps the height of the header, list and divider.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);
        // Attaching to this (true) puts the layout's children directly under this LinearLayout, so
        // initView can find them by id right after.
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_video_view, this, true);
        initView();
    }

    private void initView() {
        mBottomDivider = findViewById(R.id.bottom_divider);
        mTitleView = (TextView) findViewById(R.id.header_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Adapter updates are taken not to change the list's own size, so RecyclerView can skip
        // relaying itself out on each change.
        mRecyclerView.setHasFixedSize(true);
        // Keeps the horizontal list out of nested scrolling with any scrolling parent that holds
        // this view.
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new VideoAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void setData(boolean hasBottomDivider, boolean recommendVideo, ArrayList<VideoModel> items) {
        // Null and empty lists both collapse the strip with GONE so it takes no space; the title,
        // divider and adapter are left untouched in that case.
        if (items == null || items.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // true picks the recommended-video header, false the related-video one.
            mTitleView.setText(recommendVideo ? R.string.recommend_video : R.string.related_video);
            mBottomDivider.setVisibility(hasBottomDivider ? VISIBLE : GONE);
            mAdapter.setVideoModels(items);
        }
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        /**
         * Null until setVideoModels runs; holds the caller's list itself, so later changes to that
         * list show only after another notify.
         */
        private ArrayList<VideoModel> videoModels;

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_grid_video, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            final VideoModel videoModel = videoModels.get(position);
            holder.mTitleView.setText(videoModel.video_title);
            holder.mCoverView.setImageURI(videoModel.video_cover);
            // A fresh listener on each bind captures this position's model, since recycled holders
            // move between positions.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoDetailActivity.start(getContext(), videoModel);
                }
            });
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Margins are set on every bind because holders are reused. With padding p, the first
            // card gets p on the left and right and the others p on the right only, so every gap,
            // including both ends, is p: p|card|p|card|p.
            if (position == 0) {
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.recycler_view_padding), 0,
                        getResources().getDimensionPixelSize(R.dimen.recycler_view_padding), 0);
            } else {
                layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.recycler_view_padding), 0);
            }
            holder.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            // Zero before setData supplies a list.
            return videoModels == null ? 0 : videoModels.size();
        }

        public void setVideoModels(ArrayList<VideoModel> videoModels) {
            this.videoModels = videoModels;
            // Redraws all cards, since no finer change information is given.
            notifyDataSetChanged();
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleView;
        SimpleDraweeView mCoverView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.tv_title);
            mCoverView = (SimpleDraweeView) itemView.findViewById(R.id.video_cover);
        }
    }
}
