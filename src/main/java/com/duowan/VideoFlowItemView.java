/*
 * A vertical card for one entry of a video feed, with cover, title, duration, author, play and
 * comment counts, and play and share buttons. The constructor inflates the layout into the view
 * itself, and initView caches the child views. setData then fills those views from a VideoModel
 * and wires each click: play and cover report to an OnPlayStateChangedListener, share opens
 * ShareActivity, and tapping the card opens a detail screen.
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

import duowan.com.sharesdk.ShareActivity;

public class VideoFlowItemView extends LinearLayout{

    private SimpleDraweeView mCoverView;
    private View mBarView;
    private View mPlayView;

    private TextView mTitleView; //标题
    private TextView mDurationView; //时长

    private SimpleDraweeView mAuthorAvatarView;
    private TextView mAuthorView; //作者

    private TextView mPlayCountView; //播放次数
    private TextView mCommentCountView; //评论次数

    private View mShareView;


    public VideoFlowItemView(Context context) {
        this(context, null);
    }

    public VideoFlowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated exactly once per instance, whichever
     * constructor is used.
     */
    public VideoFlowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);

        // attachToRoot set to true puts the layout's children directly inside this LinearLayout,
        // which the findViewById calls in initView rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_flow_video, this, true);
        initView();
    }

    private void initView(){
        mCoverView = (SimpleDraweeView) findViewById(R.id.video_cover);
        // The cover height follows its width at a fixed ratio; for example, a width of 360 px
        // gives a height of about 202 px.
        mCoverView.setAspectRatio(1.7821782F);

        mBarView = findViewById(R.id.ll_video_bar);
        mPlayView = findViewById(R.id.btn_play_video);

        mTitleView = (TextView) findViewById(R.id.tv_video_title);
        mDurationView = (TextView) findViewById(R.id.tv_video_duration);

        mAuthorAvatarView = (SimpleDraweeView) findViewById(R.id.video_author_avatar);
        mAuthorView = (TextView) findViewById(R.id.tv_video_author);

        mPlayCountView = (TextView) findViewById(R.id.tv_play_count);
        mCommentCountView = (TextView) findViewById(R.id.tv_comment_count);

        mShareView = findViewById(R.id.btn_share);
    }

    /**
     * position and listener are handed back unchanged when play is tapped; a null model hides the
     * card instead of clearing its views.
     */
    public void setData(final int position, final VideoModel videoModel, final OnPlayStateChangedListener listener){
        if(videoModel == null){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);

            mCoverView.setImageURI(videoModel.video_cover);
            mTitleView.setText(videoModel.video_title);
            mDurationView.setText(videoModel.video_duration);

            mAuthorAvatarView.setImageURI(videoModel.user_avatar);
            mAuthorView.setText(videoModel.user_nickname);

            mPlayCountView.setText(videoModel.video_play_num);
            mCommentCountView.setText(videoModel.video_comment_num);

            // The play button and the cover share one action and always report play as true; with
            // no listener, taps on them do nothing.
            mPlayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPlayStateChanged(position, videoModel, true);
                    }
                }
            });

            mCoverView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPlayStateChanged(position, videoModel, true);
                    }
                }
            });
            mShareView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareActivity.start(getContext(), videoModel.video_title, videoModel.video_intro,
                            videoModel.video_url, null);
                }
            });
            // Tapping the card opens the video detail screen for video entries, and for anything
            // else the news detail screen keyed by channel and article id.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(videoModel.isVideoType()){
                        VideoDetailActivity.start(getContext(), videoModel);
                    }else {
                        NewsDetailActivity.start(getContext(), videoModel.video_channel, videoModel.article_id);
                    }
                }
            });
        }
    }

    /**
     * Callback for play requests from a card, carrying the card's position and its model.
     */
    public interface OnPlayStateChangedListener{

        void onPlayStateChanged(int position, VideoModel videoModel, boolean play);
    }
}
