/*
 * A compact list row for one video, showing cover, title, duration, play count and upload time.
 * Like the feed card, it inflates its layout into itself in the three-argument constructor and
 * caches the child views once. setData then fills those views and sets where a tap on the row
 * leads.
 */
package com.duowan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.VideoModel;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoItemView extends LinearLayout{

    private SimpleDraweeView mCoverView;
    private TextView mTitleView;
    private TextView mDurationView;
    private TextView mPlayCountView;
    private TextView mPublishTimeView;

    public VideoItemView(Context context) {
        this(context, null);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so every instance inflates
     * item_view_video and runs initView exactly once.
     */
    public VideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);

        LayoutInflater.from(getContext()).inflate(R.layout.item_view_video, this, true);
        initView();
    }

    private void initView(){
        mCoverView = (SimpleDraweeView) findViewById(R.id.video_cover);
        mTitleView = (TextView) findViewById(R.id.tv_video_title);
        mDurationView = (TextView) findViewById(R.id.tv_video_duration);
        mPublishTimeView = (TextView) findViewById(R.id.tv_video_public_time);
        mPlayCountView = (TextView) findViewById(R.id.tv_play_count);
    }

    /**
     * A null model hides the row; otherwise the row is made visible again, which matters when a
     * reused row was hidden by an earlier null.
     */
    public void setData(final VideoModel videoModel){
        if(videoModel == null){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            mCoverView.setImageURI(videoModel.video_cover);
            mTitleView.setText(videoModel.video_title);
            mDurationView.setText(videoModel.video_duration);
            mPlayCountView.setText(videoModel.video_play_num);
            mPublishTimeView.setText(videoModel.video_upload_time);

            // Video entries open VideoDetailActivity with the whole model; other types open
            // NewsDetailActivity with only the channel and the article id.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(videoModel.isVideoType()) {
                        VideoDetailActivity.start(getContext(), videoModel);
                    }else{
                        NewsDetailActivity.start(getContext(), videoModel.video_channel, videoModel.article_id);
                    }
                }
            });
        }
    }
}
