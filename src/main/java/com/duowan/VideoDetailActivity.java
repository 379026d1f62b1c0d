/*
 * Plays a video in the player from BasePlayerActivity, with a VideoDetailFragment below it. start
 * packs the video's fields into the intent extras. onCreate either reuses the fragment restored
 * into the container or creates one from those extras. createView sizes the player to the screen
 * width, and onNewIntent re-parses the intent, recreates the player and hands the new extras to
 * the fragment.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.api.comm.VideoModel;
import com.duowan.vhuya.BasePlayerActivity;

public class VideoDetailActivity extends BasePlayerActivity {
    private VideoDetailFragment mFragment;

    public static void start(final Context context, final VideoModel videoModel) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        Bundle args = new Bundle();
        // The id and article URL use CommentListFragment's keys and the rest use
        // VideoDetailFragment's; the fragment is built from this whole bundle.
        args.putString(CommentListFragment.EXTRA_ID, videoModel.vid);
        args.putString(CommentListFragment.EXTRA_ARTICLE_URL, videoModel.article_url);
        args.putString(VideoDetailFragment.EXTRA_URL, videoModel.video_url);
        args.putString(VideoDetailFragment.EXTRA_CHANNEL, videoModel.video_channel);
        args.putString(VideoDetailFragment.EXTRA_TAGS, videoModel.video_tags);
        args.putString(VideoDetailFragment.EXTRA_TITLE, videoModel.video_title);
        args.putString(VideoDetailFragment.EXTRA_DIGEST, videoModel.video_intro);
        args.putString(VideoDetailFragment.EXTRA_PLAY_COUNT, videoModel.video_play_num);

        // EXTRA_VID and EXTRA_APP_ID are inherited keys, put on the intent next to the bundle.
        intent.putExtra(EXTRA_VID, videoModel.vid);
        intent.putExtra(EXTRA_APP_ID, "YOUR_APP_ID");

        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up rather than added again.
            mFragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if(getIntent() != null && getIntent().getExtras() != null) {
            mFragment = VideoDetailFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
    }

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_detail);

        LinearLayout containerView = (LinearLayout) findViewById(R.id.fl_player_container);

        // Height is width times 404 over 720, multiplied before dividing to keep precision; a
        // 1080-pixel-wide screen gives 606.
        int height = (getResources().getDisplayMetrics().widthPixels) * 404 / 720;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Index 0 places the player above the container's other children.
        containerView.addView(getPlayerView(), 0, params);

        // The top bar starts hidden and is shown only in fullscreen, where onFullscreen sets it.
        playerController.mControllerViewListener.setTopBarViewVisibility(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        parseIntent(intent);
        playerController.reCreatePlayer();
        startPlay();

        // Creates the fragment here if onCreate did not, as when the activity started without
        // extras.
        if(mFragment == null) {
            mFragment = VideoDetailFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }

        if(getIntent().getExtras() != null) {
            mFragment.onNewIntent(intent.getExtras());
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        super.onFullscreen(isFullscreen);
        playerController.mControllerViewListener.setTopBarViewVisibility(isFullscreen);
    }
}
